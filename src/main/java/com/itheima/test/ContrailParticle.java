/*
 * Models one fading puff of trail. It starts at a point with a colour, white at alpha 210 by
 * default, and lives 70 updates while drifting 0.02 right and 0.03 up per update. It grows and
 * fades as its life runs out and draws itself relative to a camera.
 */
package com.itheima.test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

public class ContrailParticle {
    public double x, y;
    private final double driftX, driftY;
    private final double growth;
    private final int maxLife;
    private int life;
    private final Color color;

    public ContrailParticle(double x, double y) {
        this(x, y, new Color(255, 255, 255, 210));
    }

    public ContrailParticle(double x, double y, Color color) {
        this.x = x;
        this.y = y;
        this.color = color;
        this.maxLife = 70;
        this.life = maxLife;
        this.growth = 0.22;
        this.driftX = 0.02;
        this.driftY = -0.03;
    }

    public void update() {
        if (life > 0) {
            life--;
        }
        x += driftX;
        y += driftY;
    }

    public boolean isAlive() {
        return life > 0;
    }

    public double getLifeRatio() {
        // The ratio falls from 1 to 0, and draw scales the colour's alpha by it. Halfway through,
        // a default particle gets 0.5 × 210 / 255, about 0.41, before GameArt.alpha.
        return maxLife <= 0 ? 0 : (double) life / maxLife;
    }

    public double getRadius() {
        // The radius grows 0.077 per elapsed update, from 3 to about 8.4 when life reaches zero.
        return 3.0 + (maxLife - life) * growth * 0.35;
    }

    public void draw(Graphics2D g, int cameraX, int cameraY) {
        double lifeRatio = getLifeRatio();
        if (lifeRatio <= 0) return;

        double screenX = x - cameraX;
        double screenY = y - cameraY;
        if (screenX < -100 || screenX > 1300 || screenY < -100 || screenY > 900) return;

        double radius = getRadius();
        int alpha = GameArt.alpha(lifeRatio * (color.getAlpha() / 255.0));
        g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
        g.fill(new Ellipse2D.Double(screenX - radius, screenY - radius, radius * 2, radius * 2));
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
