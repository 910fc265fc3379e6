/*
 * Draws a large, slowly drifting patch of fog in screen coordinates. The constructor takes its
 * radius, leftward drift, vertical wander and base opacity from the Random the caller passes in.
 * update moves the patch and wraps it around the screen edges. draw fills a flattened ellipse with
 * a radial gradient that fades out to full transparency.
 */
package com.itheima.test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.geom.Ellipse2D;
import java.util.Random;

public class FogParticle {
    private double x;
    private double y;
    private final double radius;
    private final double driftX;
    private final double driftY;
    private final int alphaBase;

    public FogParticle(double x, double y, Random random) {
        this.x = x;
        this.y = y;
        this.radius = 90.0 + random.nextDouble() * 120.0;
        // driftX is always between -0.25 and -0.60, so fog only moves left and only the left edge
        // needs a horizontal wrap.
        this.driftX = -0.25 - random.nextDouble() * 0.35;
        this.driftY = (random.nextDouble() - 0.5) * 0.16;
        this.alphaBase = 18 + random.nextInt(18);
    }

    public void update() {
        x += driftX;
        y += driftY;

        // Once the patch is two radii past the left edge, it re-enters one radius beyond the right
        // edge.
        if (x < -radius * 2) {
            x = GameArt.SCREEN_WIDTH + radius;
        }
        // The vertical wander can go either way, so both the top and the bottom edge wrap.
        if (y < -radius) {
            y = GameArt.SCREEN_HEIGHT + radius;
        }
        if (y > GameArt.SCREEN_HEIGHT + radius) {
            y = -radius;
        }
    }

    public void draw(Graphics2D g) {
        float[] fractions = {0.00f, 0.50f, 1.00f};
        Color[] colors = {
                new Color(244, 247, 250, Math.min(150, alphaBase + 34)),
                new Color(235, 240, 244, alphaBase),
                new Color(230, 236, 242, 0)
        };
        g.setPaint(new RadialGradientPaint((float) x, (float) y, (float) radius, fractions, colors));
        // The ellipse is 1.16 radii tall but the gradient is circular, so the top and bottom are
        // cut off before the colour fully fades.
        g.fill(new Ellipse2D.Double(x - radius, y - radius * 0.58, radius * 2.0, radius * 1.16));
    }
}
