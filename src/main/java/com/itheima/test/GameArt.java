/*
 * Holds shared world and screen constants together with static helpers used by the particle
 * classes. The helpers clamp values, blend colours linearly, turn 0–1 fractions into alpha values,
 * hash a seed to a fraction, and draw procedural clouds and wave marks. The private constructor
 * keeps the class from being instantiated.
 */
package com.itheima.test;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.geom.Ellipse2D;

public final class GameArt {
    /**
     * This is the world y of the ground. Larger y is lower, so debris with y past this value is
     * pushed back up onto it.
     */
    public static final double GROUND_LEVEL = 2000.0;

    public static final int WORLD_WIDTH = 1_000_000;
    public static final int WORLD_HEIGHT = 1_000_000;
    public static final int SCREEN_WIDTH = 1200;
    public static final int SCREEN_HEIGHT = 800;
    public static final double WORLD_SCALE = 0.04;

    private GameArt() {
    }

    public static double clamp(double value, double min, double max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    public static int clamp(int value, int min, int max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    /**
     * t is clamped to 0–1, so t=0 returns a and t=1 returns b. For example, mix(RED, (255,120,40),
     * 0.5) gives (255,60,20).
     */
    public static Color mix(Color a, Color b, double t) {
        double clamped = clamp(t, 0.0, 1.0);
        int r = (int) Math.round(a.getRed() + (b.getRed() - a.getRed()) * clamped);
        int g = (int) Math.round(a.getGreen() + (b.getGreen() - a.getGreen()) * clamped);
        int blue = (int) Math.round(a.getBlue() + (b.getBlue() - a.getBlue()) * clamped);
        int alpha = (int) Math.round(a.getAlpha() + (b.getAlpha() - a.getAlpha()) * clamped);
        return new Color(clamp(r, 0, 255), clamp(g, 0, 255), clamp(blue, 0, 255), clamp(alpha, 0, 255));
    }

    /**
     * Converts an opacity fraction to 0–255. For example, 0.5 rounds 127.5 to 128, and 1.2 clamps
     * to 255.
     */
    public static int alpha(double value) {
        return clamp((int) Math.round(value * 255.0), 0, 255);
    }

    // Mixes the seed into a deterministic value in [0, 1).
    public static double hash01(long seed) {
        long x = seed + 0x9E3779B97F4A7C15L;
        x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
        x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
        x = x ^ (x >>> 31);
        // Only the top 53 bits are kept, matching a double's precision, so dividing by 2^53 gives
        // exact evenly spaced fractions below 1.
        long bits = (x >>> 11) & ((1L << 53) - 1);
        return bits / (double) (1L << 53);
    }

    /**
     * Draws three overlapping gradient blobs across a width of 90 × scale, then a darker flat
     * ellipse along the base as a shadow, with alpha capped at 110.
     */
    public static void drawCloud(Graphics2D g, double x, double y, double scale, Color color) {
        double w = 90 * scale;
        double h = 42 * scale;

        drawCloudBlob(g, x - w * 0.52, y - h * 0.22, w * 0.52, h * 1.00, color);
        drawCloudBlob(g, x - w * 0.12, y - h * 0.50, w * 0.54, h * 1.15, color);
        drawCloudBlob(g, x + w * 0.28, y - h * 0.24, w * 0.48, h * 0.96, color);

        g.setColor(new Color((int) (color.getRed() * 0.80),
                (int) (color.getGreen() * 0.82),
                (int) (color.getBlue() * 0.85),
                Math.min(110, color.getAlpha())));
        g.fill(new Ellipse2D.Double(x - w * 0.55, y + h * 0.03, w * 0.90, h * 0.32));
    }

    private static void drawCloudBlob(Graphics2D g, double cx, double cy, double rx, double ry, Color base) {
        float[] fractions = {0.00f, 0.62f, 1.00f};
        // The inner alpha is the base plus 55, capped at 210. The middle alpha is the base minus
        // 15, floored at 35. The edge is fully transparent.
        Color inner = new Color(base.getRed(), base.getGreen(), base.getBlue(), Math.min(210, base.getAlpha() + 55));
        Color middle = new Color(base.getRed(), base.getGreen(), base.getBlue(), Math.max(35, base.getAlpha() - 15));
        Color edge = new Color(base.getRed(), base.getGreen(), base.getBlue(), 0);
        Color[] colors = {inner, middle, edge};

        // The gradient radius uses the longer semi-axis, so the fade reaches zero only along that
        // axis.
        float radius = (float) Math.max(rx, ry);
        g.setPaint(new RadialGradientPaint((float) cx, (float) cy, radius, fractions, colors));
        g.fill(new Ellipse2D.Double(cx - rx, cy - ry, rx * 2.0, ry * 2.0));
    }

    /**
     * Splits the width into five segments. Each gets a horizontal dash half a segment long, then a
     * 3-pixel upward tick, with coordinates truncated to ints and the 2-pixel stroke left set on
     * g.
     */
    public static void drawWave(Graphics2D g, double x, double y, double width, Color color) {
        g.setColor(color);
        g.setStroke(new BasicStroke(2));
        double segment = width / 5.0;
        for (int i = 0; i < 5; i++) {
            double sx = x + i * segment;
            g.drawLine((int) sx, (int) y, (int) (sx + segment * 0.5), (int) y);
            g.drawLine((int) (sx + segment * 0.5), (int) y,
                    (int) (sx + segment * 0.5), (int) (y - 3));
        }
    }
}
