/*
 * Moves one snowflake in fixed screen coordinates. Each update drops it 1.4 to 4.4 px with a
 * leftward drift plus a sine sway keyed to its height and its own phase; past 808 it returns to a
 * random column above the top, and it wraps horizontally between -8 and 1208.
 */
package com.itheima.test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.util.Random;

public class SnowParticle {
    private static final Random RANDOM = new Random();

    public double x;
    public double y;
    private final double radius;
    private final double fallSpeed;
    private final double drift;
    private final double phase;
    private final int alpha;

    public SnowParticle(double x, double y) {
        this.x = x;
        this.y = y;
        this.radius = 1.2 + RANDOM.nextDouble() * 2.8;
        this.fallSpeed = 1.4 + RANDOM.nextDouble() * 3.0;
        this.drift = -0.5 - RANDOM.nextDouble() * 1.8;
        this.phase = RANDOM.nextDouble() * Math.PI * 2;
        this.alpha = 120 + RANDOM.nextInt(100);
    }

    public void update() {
        y += fallSpeed;
        x += drift + Math.sin(y * 0.02 + phase) * 0.35;
        if (y > 808) {
            y = -8;
            x = RANDOM.nextDouble() * 1200;
        }
        if (x < -8) {
            x = 1208;
        } else if (x > 1208) {
            x = -8;
        }
    }

    public void draw(Graphics2D g) {
        // The halo is 45 less opaque than the highlight but never below 35, and the highlight is a
        // smaller ellipse set higher inside it.
        g.setColor(new Color(229, 239, 247, Math.max(35, alpha - 45)));
        g.fill(new Ellipse2D.Double(x - radius, y - radius, radius * 2, radius * 2));
        g.setColor(new Color(250, 253, 255, alpha));
        g.fill(new Ellipse2D.Double(x - radius * 0.55, y - radius * 0.7, radius * 0.9, radius * 0.7));
    }
}
