/*
 * Drives one smoke puff: each update counts its life down from a start of 45 to 79 and drifts it
 * left and upward, and isAlive reports false once the count reaches zero. draw maps the remaining
 * life fraction to a puff that grows, lightens and fades, with a darker core, and places it at its
 * world position minus the camera.
 */
package com.itheima.test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.util.Random;

public class SmokeParticle {
    private static final Random RANDOM = new Random();

    private double x;
    private double y;
    private final double driftX;
    private final double driftY;
    private final double startSize;
    private final int maxLife;
    private int life;

    public SmokeParticle(double x, double y) {
        this.x = x;
        this.y = y;
        this.driftX = -1.4 - RANDOM.nextDouble() * 1.6;
        this.driftY = -0.5 - RANDOM.nextDouble() * 1.2;
        this.startSize = 7 + RANDOM.nextDouble() * 9;
        this.maxLife = 45 + RANDOM.nextInt(35);
        this.life = maxLife;
    }

    public void update() {
        if (life > 0) {
            life -= 1;
        }
        x += driftX;
        y += driftY;
    }

    public boolean isAlive() {
        return life > 0;
    }

    public void draw(Graphics2D g, double cameraX, double cameraY) {
        double lifeRatio = maxLife <= 0 ? 0 : (double) life / maxLife;
        if (lifeRatio <= 0) {
            return;
        }
        double sx = x - cameraX;
        double sy = y - cameraY;
        if (sx < -140 || sx > 1340 || sy < -140 || sy > 940) {
            return;
        }

        // At half life the puff is 1.8 times its start size with shade 85; at the end it reaches
        // 2.6 times with shade 130.
        double size = startSize * (1.0 + (1.0 - lifeRatio) * 1.6);
        int shade = 40 + (int) ((1.0 - lifeRatio) * 90);
        g.setColor(new Color(shade, shade, shade + 4, GameArt.alpha(lifeRatio * 0.62)));
        g.fill(new Ellipse2D.Double(sx - size, sy - size, size * 2, size * 2));

        // The core has half the puff's radius and fades with roughly half the outer puff's opacity
        // factor.
        g.setColor(new Color(20, 20, 22, GameArt.alpha(lifeRatio * 0.32)));
        double half = size * 0.5;
        g.fill(new Ellipse2D.Double(sx - half, sy - half, half * 2, half * 2));
    }
}
