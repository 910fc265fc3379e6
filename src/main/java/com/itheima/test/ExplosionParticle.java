/*
 * Simulates one puff of fire from an explosion. The constructor picks a random direction, speed,
 * size and lifetime, and one of four hot colours. Each update moves the puff in a fixed straight
 * line plus a constant upward drift. draw stacks a smoke disc, a coloured core and a bright
 * centre, which grow and fade as life runs out.
 */
package com.itheima.test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.util.Random;

public class ExplosionParticle {
    private static final Random RANDOM = new Random();

    private double x;
    private double y;
    private final double velocityX;
    private final double velocityY;
    private final double size;
    private final int maxLife;
    private int life;
    private final Color hotColor;

    public ExplosionParticle(double x, double y) {
        this.x = x;
        this.y = y;

        // The angle covers the full circle, so puffs spread in every direction at 2 to 14 units
        // per frame.
        double angle = RANDOM.nextDouble() * Math.PI * 2.0;
        double speed = 2.0 + RANDOM.nextDouble() * 12.0;
        this.velocityX = Math.cos(angle) * speed;
        this.velocityY = Math.sin(angle) * speed;
        this.size = 5.0 + RANDOM.nextDouble() * 16.0;
        // The lifetime is 26 to 55 frames.
        this.maxLife = 26 + RANDOM.nextInt(30);
        this.life = maxLife;

        // Each of the four colours, from pale yellow to deep red, is equally likely.
        int colorType = RANDOM.nextInt(4);
        if (colorType == 0) {
            this.hotColor = new Color(255, 236, 150);
        } else if (colorType == 1) {
            this.hotColor = new Color(255, 190, 60);
        } else if (colorType == 2) {
            this.hotColor = new Color(255, 120, 40);
        } else {
            this.hotColor = new Color(230, 70, 40);
        }
    }

    public void update() {
        if (life > 0) life--;
        x += velocityX;
        y += velocityY;
        // The velocity is final, so there is no gravity or drag. Instead the puff rises a further
        // 0.35 each frame.
        y -= 0.35;
    }

    public boolean isAlive() {
        return life > 0;
    }

    public void draw(Graphics2D g, int cameraX, int cameraY) {
        // The ratio is the fraction of life remaining. It falls from 1 to 0, and nothing is drawn
        // once it reaches 0.
        double ratio = maxLife <= 0 ? 0 : (double) life / maxLife;
        if (ratio <= 0) return;

        double screenX = x - cameraX;
        double screenY = y - cameraY;
        if (screenX < -120 || screenX > GameArt.SCREEN_WIDTH + 120
                || screenY < -120 || screenY > GameArt.SCREEN_HEIGHT + 120) {
            return;
        }

        // The radius grows from 0.6 times the size at birth to 1.5 times the size at death. For a
        // size of 10 and a ratio of 0.5, the radius is 10 × 1.05 = 10.5.
        double radius = size * (0.60 + (1.0 - ratio) * 0.90);
        g.setColor(new Color(70, 66, 62, GameArt.alpha(ratio * 0.55)));
        g.fill(new Ellipse2D.Double(screenX - radius, screenY - radius,
                radius * 2.0, radius * 2.0));

        // The mix weight is ratio, so the core starts as hotColor and shifts toward pure red as it
        // burns out.
        Color core = GameArt.mix(Color.RED, hotColor, ratio);
        g.setColor(new Color(core.getRed(), core.getGreen(), core.getBlue(), GameArt.alpha(ratio)));
        double coreRadius = radius * 0.62;
        g.fill(new Ellipse2D.Double(screenX - coreRadius, screenY - coreRadius,
                coreRadius * 2.0, coreRadius * 2.0));

        // A near-white centre at 28% of the radius fades to 80% of the core's opacity.
        g.setColor(new Color(255, 255, 220, GameArt.alpha(ratio * 0.80)));
        double flame = radius * 0.28;
        g.fill(new Ellipse2D.Double(screenX - flame, screenY - flame,
                flame * 2.0, flame * 2.0));
    }
}
