/*
 * Moves one rain streak in fixed screen coordinates. Each update drops it 12 to 22 px and pushes
 * it 1 to 3 px left; past 810 it returns to a random column at the top, and it wraps sideways
 * between -10 and 1210.
 */
package com.itheima.test;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Random;

public class RainDrop {
    public double x;
    public double y;
    private static final Random RANDOM = new Random();
    private final double fallSpeed;
    private final double drift;
    private final int length;

    public RainDrop(double x, double y) {
        this.x = x;
        this.y = y;
        this.fallSpeed = 12 + RANDOM.nextDouble() * 10;
        this.drift = -1 - RANDOM.nextDouble() * 2;
        this.length = 10 + RANDOM.nextInt(9);
    }

    public void update() {
        y += fallSpeed;
        x += drift;
        if (y > 810) {
            y = -10;
            x = RANDOM.nextDouble() * 1200;
        }
        if (x < -10) {
            x = 1210;
        }
        if (x > 1210) {
            x = -10;
        }
    }

    public void draw(Graphics2D g) {
        g.setStroke(new BasicStroke(1.6f));
        g.setColor(new Color(170, 205, 245, 190));
        // The streak slants along the drift, so it leans the way the drop moves.
        g.drawLine((int) x, (int) y, (int) (x + drift * 1.4), (int) (y + length));
    }
}
