/*
 * Draws a 9000 px paved strip with shoulders, speckle, joints, centre dashes, threshold bars, edge
 * lights and a grass fringe, and animates that grass. updateGrassSway eases a shared sway amount
 * toward an oscillation whose strength grows with the player's speed when the player is near, and
 * draw bends each of the 64 tufts by that amount scaled by its fixed phase. Markings are placed
 * from world x, so they stay put on the runway as the camera moves.
 */
package com.itheima.test;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

public class Runway extends GroundObject {
    public static final int LENGTH = 9000;

    private final int stripHeight;
    private final double[] grassPhase;
    private double grassSway = 0;
    private long time = 0;

    public Runway(int posX, int posY) {
        super(posX, posY);
        this.stripHeight = 130;
        // Phases are hashed from the runway's x and the tuft index, so each runway gets a stable,
        // varied grass pattern.
        this.grassPhase = new double[64];
        for (int i = 0; i < grassPhase.length; i++) {
            grassPhase[i] = GameArt.hash01(posX * 977L + i * 31L) * Math.PI * 2;
        }
    }

    @Override
    public int getWidth() {
        return LENGTH;
    }

    public void updateGrassSway(double playerX, double playerY, double speed) {
        time += 1;
        double target = 0;
        // Grass reacts only while the player is within 200 px beyond either end and within 160 px
        // vertically; a speed of 1 or less gives no sway, 9 or more gives full strength, and 5
        // gives 0.5.
        if (playerX > x - 200 && playerX < x + LENGTH + 200 && Math.abs(playerY - y) < 160) {
            target = GameArt.clamp((speed - 1.0) / 8.0, 0.0, 1.0);
        }
        // The wanted sway oscillates with an amplitude of up to 14 px, and grassSway closes 20% of
        // the gap on each call, so it ramps up and dies down smoothly instead of snapping.
        double wanted = target * 14.0 * Math.sin(time * 0.22);
        grassSway += (wanted - grassSway) * 0.20;
    }

    @Override
    public void draw(Graphics2D g, int cameraX, int cameraY) {
        double sx = x - cameraX;
        double sy = y - cameraY;
        double endX = sx + LENGTH;

        // Culled against fixed screen bounds: skipped when the strip ends left of -200, starts
        // right of 1400, or lies far above or below the view.
        if (endX < -200 || sx > 1400 || sy < -300 || sy > 1100) {
            return;
        }

        // top is the pavement's upper edge, 6 px below the runway's y; 9 px shoulders are drawn
        // above top and below bottom.
        int top = (int) Math.round(sy) + 6;
        int bottom = top + stripHeight;

        g.setColor(new Color(112, 105, 83));
        g.fillRect((int) sx, top - 9, LENGTH, 9);
        g.fillRect((int) sx, bottom, LENGTH, 9);

        g.setPaint(new GradientPaint(0, top, new Color(91, 94, 97), 0, bottom, new Color(61, 64, 67)));
        g.fillRect((int) sx, top, LENGTH, stripHeight);

        int markSpacing = 46;
        // Each speckle's offset is hashed from its world x, so it keeps its place across frames
        // within the 106 px band from top+12 to bottom-12.
        for (double px = x; px < x + LENGTH; px += markSpacing) {
            int dx = (int) (px - cameraX);
            int dy = top + 12 + (int) Math.abs(GameArt.hash01((long) px * 31L) * (stripHeight - 24));
            g.setColor(new Color(0, 0, 0, 24));
            g.fillRect(dx, dy, 5, 2);
            g.setColor(new Color(210, 210, 202, 11));
            g.fillRect(dx + 13, dy + 9, 7, 1);
        }

        g.setColor(new Color(20, 22, 24, 24));
        g.setStroke(new BasicStroke(2f));
        int jointSpacing = 580;
        for (double px = x; px < x + LENGTH; px += jointSpacing) {
            int dx = (int) (px - cameraX);
            g.drawLine(dx + 60, top + stripHeight / 2 + 15, dx + 240, top + stripHeight / 2 + 15);
            g.drawLine(dx + 60, top + stripHeight / 2 + 22, dx + 240, top + stripHeight / 2 + 22);
        }

        int dashSpacing = 220;
        g.setColor(new Color(232, 232, 225, 225));
        for (double px = x; px < x + LENGTH; px += dashSpacing) {
            int dx = (int) (px - cameraX);
            g.fillRect(dx + 40, top + stripHeight / 2 - 3, 130, 7);
        }

        g.setColor(new Color(245, 245, 245));
        // Eight 12 px bars on a 22 px pitch at each end, covering 30 to 196 px past the start and
        // 200 down to 34 px before the end.
        for (int i = 0; i < 8; i++) {
            g.fillRect((int) sx + 30 + i * 22, top + 18, 12, stripHeight - 40);
            g.fillRect((int) endX - 200 + i * 22, top + 18, 12, stripHeight - 40);
        }

        g.setColor(new Color(255, 220, 120, 220));
        int lightSpacing = 300;
        for (double px = x; px < x + LENGTH; px += lightSpacing) {
            int dx = (int) (px - cameraX);
            g.fill(new Ellipse2D.Double(dx, top - 3, 6, 6));
            g.fill(new Ellipse2D.Double(dx, bottom - 3, 6, 6));
        }

        g.setColor(new Color(52, 54, 58));
        g.setStroke(new BasicStroke(3f));
        g.drawLine((int) sx, top, (int) endX, top);

        g.setColor(new Color(74, 140, 62));
        // The 64 tufts are spaced 9000/64 ≈ 140.6 px apart along the top edge. Each is a pair of
        // blades bent by the sine of its phase times the shared sway, and the second blade is
        // shorter and bends 70% as far.
        for (int i = 0; i < grassPhase.length; i++) {
            double gx = sx + i * (LENGTH / (double) grassPhase.length);
            double bend = Math.sin(grassPhase[i]) * grassSway;
            g.setStroke(new BasicStroke(2f));
            g.drawLine((int) gx, top - 2, (int) (gx + bend), top - 16);
            g.drawLine((int) (gx + 6), top - 2, (int) (gx + 6 + bend * 0.7), top - 12);
        }
    }
}
