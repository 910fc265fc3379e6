/*
 * Builds and draws one mountain as a ground object whose summit sits at its position and whose
 * base rests on the shared ground level. The constructor derives a seed from position and variant,
 * and from it fixes height, width, snow and colours once, so every draw reproduces the same shape.
 * checkCollision keeps a short countdown that draw turns into a red outline while the player is
 * close. Drawing layers a far ridge, the shaded body, details clipped to the body, and then the
 * outlines.
 */
package com.itheima.test;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;

public class Mountain extends GroundObject {
    private final int mountainHeight;
    private final int halfWidth;
    private final boolean snowy;
    private final long seed;
    private final Color rockLight;
    private final Color rockDark;
    private final Color vegetation;
    /**
     * Frames left of the proximity highlight: set to 10 on contact, lowered by one on each call
     * without contact, and read by draw.
     */
    private int flash;

    public Mountain(int posX, int posY) {
        this(posX, posY, 0);
    }

    public Mountain(int posX, int posY, int variant) {
        super(posX, posY);
        // deterministic per-position seed for shape and colour variation
        this.seed = posX * 2654435761L ^ posY * 40503L ^ variant * 97L;
        // Height is the span from the summit y down to ground level, with a floor of 90, so a
        // summit only 50 above the ground still gets a 90-tall mountain and one below ground never
        // gives a negative height.
        this.mountainHeight = (int) Math.max(90, GameArt.GROUND_LEVEL - posY);
        // Width scales with height by 0.26 plus a hashed share of 0.18, with a floor of 95 per
        // side; for example, height 700 with a hash of 0.5 gives 700 * 0.35 = 245.
        this.halfWidth = (int) Math.max(95, mountainHeight * (0.26 + GameArt.hash01(seed) * 0.18));
        // Only peaks taller than 610 can be snowy, and then only when a second hash exceeds 0.28.
        this.snowy = mountainHeight > 610 && GameArt.hash01(seed + 17) > 0.28;

        // The light rock adds the tint to red and green only, so upper slopes lean warm, while the
        // dark rock drops red most and blue least, so it leans cool.
        int baseTone = 100 + (int) (GameArt.hash01(seed + 3) * 52);
        int tint = (int) (GameArt.hash01(seed + 8) * 22);
        this.rockLight = new Color(GameArt.clamp(baseTone + 42 + tint, 0, 255),
                GameArt.clamp(baseTone + 33 + tint, 0, 255),
                GameArt.clamp(baseTone + 22, 0, 255));
        this.rockDark = new Color(GameArt.clamp(baseTone - 15, 0, 255),
                GameArt.clamp(baseTone - 10, 0, 255),
                GameArt.clamp(baseTone - 3, 0, 255));
        // Green starts at 78 against 45 for red and blue, so vegetation stays green-dominant.
        this.vegetation = new Color(45 + (int) (GameArt.hash01(seed + 12) * 30),
                78 + (int) (GameArt.hash01(seed + 13) * 42),
                45 + (int) (GameArt.hash01(seed + 14) * 22));
    }

    @Override
    public int getWidth() {
        return halfWidth * 2;
    }

    /**
     * Box test around the summit point: within 95 px horizontally and 115 px vertically restarts
     * the highlight at 10, and any call outside the box counts it down by one until zero, so the
     * glow fades over ten calls.
     */
    public void checkCollision(double playerX, double playerY) {
        double dx = playerX - x;
        double dy = playerY - y;
        if (Math.abs(dx) < 95.0 && Math.abs(dy) < 115.0) {
            flash = 10;
        } else if (flash > 0) {
            flash -= 1;
        }
    }

    @Override
    public void draw(Graphics2D g, int cameraX, int cameraY) {
        // sx and sy are the summit on screen and baseY is the ground line on screen, so the slopes
        // span from sy down to baseY.
        double sx = x - cameraX;
        double sy = y - cameraY;
        double topX = sx;
        double baseY = GameArt.GROUND_LEVEL - cameraY;

        // Skip drawing when the mountain plus an 80 px margin lies fully off either side, the
        // ground line is above the top, or the summit is below 940.
        if (sx < -halfWidth - 80 || sx > GameArt.SCREEN_WIDTH + halfWidth + 80 || baseY < -80 || sy > 940) {
            return;
        }

        // Translucent background ridge, wider than the body and drawn first, so the body paints
        // over its middle and only its flanks and saddles show.
        Path2D farRidge = new Path2D.Double();
        farRidge.moveTo(topX - halfWidth * 1.38, baseY + 22);
        farRidge.lineTo(topX - halfWidth * 0.92, sy + mountainHeight * 0.42);
        farRidge.lineTo(topX - halfWidth * 0.66, sy + mountainHeight * 0.31);
        farRidge.lineTo(topX - halfWidth * 0.42, sy + mountainHeight * 0.44);
        farRidge.lineTo(topX - halfWidth * 0.14, sy + mountainHeight * 0.18);
        farRidge.lineTo(topX + halfWidth * 0.10, sy + mountainHeight * 0.35);
        farRidge.lineTo(topX + halfWidth * 0.38, sy + mountainHeight * 0.22);
        farRidge.lineTo(topX + halfWidth * 0.62, sy + mountainHeight * 0.39);
        farRidge.lineTo(topX + halfWidth * 1.12, sy + mountainHeight * 0.56);
        farRidge.lineTo(topX + halfWidth * 1.48, baseY + 22);
        farRidge.closePath();
        g.setColor(new Color(Math.max(20, rockDark.getRed() - 16), Math.max(24, rockDark.getGreen() - 12), Math.max(28, rockDark.getBlue() + 2), 170));
        g.fill(farRidge);

        // Main silhouette traced from the left base over the summit to the right base, with the
        // base corners 35 px below the ground line.
        GeneralPath body = new GeneralPath();
        body.moveTo(topX - halfWidth * 1.18, baseY + 35);
        body.lineTo(topX - halfWidth * 0.94, sy + mountainHeight * 0.60);
        body.lineTo(topX - halfWidth * 0.78, sy + mountainHeight * 0.37);
        body.lineTo(topX - halfWidth * 0.63, sy + mountainHeight * 0.44);
        body.lineTo(topX - halfWidth * 0.42, sy + mountainHeight * 0.25);
        body.lineTo(topX - halfWidth * 0.27, sy + mountainHeight * 0.29);
        body.lineTo(topX - halfWidth * 0.19, sy + mountainHeight * 0.11);
        body.lineTo(topX - halfWidth * 0.09, sy + mountainHeight * 0.06);
        body.lineTo(topX,                    sy); // summit
        body.lineTo(topX + halfWidth * 0.08, sy + mountainHeight * 0.11);
        body.lineTo(topX + halfWidth * 0.20, sy + mountainHeight * 0.16);
        body.lineTo(topX + halfWidth * 0.28, sy + mountainHeight * 0.29);
        body.lineTo(topX + halfWidth * 0.44, sy + mountainHeight * 0.25);
        body.lineTo(topX + halfWidth * 0.56, sy + mountainHeight * 0.46);
        body.lineTo(topX + halfWidth * 0.78, sy + mountainHeight * 0.60);
        body.lineTo(topX + halfWidth * 0.93, sy + mountainHeight * 0.48);
        body.lineTo(topX + halfWidth * 1.20, baseY + 35);
        body.closePath();

        // Gradient from light rock at the upper left to dark rock at the lower right of the body's
        // box, lighting the mountain from the left.
        g.setPaint(new GradientPaint((float) (topX - halfWidth), (float) sy, rockLight,
                (float) (topX + halfWidth), (float) baseY, rockDark));
        g.fill(body);

        // Clip to the body so the shadow, strata, facets, rocks, snow and shrubs stay inside the
        // silhouette; the old clip is kept for restoring before the outlines.
        Shape oldClip = g.getClip();
        g.clip(body);

        // Shadowed right-hand face, starting just right of the summit and running past the right
        // base; the clip trims it to the body.
        Path2D rightFace = new Path2D.Double();
        rightFace.moveTo(topX + halfWidth * 0.02, sy + mountainHeight * 0.03);
        rightFace.lineTo(topX + halfWidth * 0.18, sy + mountainHeight * 0.17);
        rightFace.lineTo(topX + halfWidth * 0.31, sy + mountainHeight * 0.29);
        rightFace.lineTo(topX + halfWidth * 0.55, sy + mountainHeight * 0.48);
        rightFace.lineTo(topX + halfWidth * 1.02, baseY - mountainHeight * 0.09);
        rightFace.lineTo(topX + halfWidth * 1.23, baseY + 40);
        rightFace.lineTo(topX + halfWidth * 0.18, baseY + 40);
        rightFace.lineTo(topX + halfWidth * 0.04, sy + mountainHeight * 0.38);
        rightFace.closePath();
        g.setColor(new Color(Math.max(0, rockDark.getRed() - 16), Math.max(0, rockDark.getGreen() - 17), Math.max(0, rockDark.getBlue() - 12), 165));
        g.fill(rightFace);

        // Fourteen strata at depths t from 0.12 to 0.861 of the height, each made of two segments
        // meeting at a kink shifted by a hashed bend of up to 8 px. Lower strata reach further
        // right because half grows with t while leftHalf shrinks; at i = 0, half ≈ 0.478 and
        // leftHalf ≈ 0.976 of halfWidth.
        for (int i = 0; i < 14; i++) {
            double t = 0.12 + i * 0.057;
            double yLevel = sy + mountainHeight * t;
            double half = halfWidth * (0.42 + t * 0.48);
            double leftHalf = halfWidth * (1.05 - t * 0.62);
            double bend = (GameArt.hash01(seed + i * 31L) - 0.5) * 16;
            g.setColor(new Color(25, 29, 30, 30 + (i % 3) * 14));
            g.setStroke(new BasicStroke(1f + (float) GameArt.hash01(seed + i) * 0.8f));
            g.drawLine((int) (topX - leftHalf), (int) yLevel, (int) (topX + (half + leftHalf) * 0.38), (int) (yLevel - bend));
            g.drawLine((int) (topX + (half + leftHalf) * 0.38), (int) (yLevel - bend), (int) (topX + half), (int) (yLevel + bend * 0.45));
        }

        // Eighteen faint triangles placed by hashed offsets around the summit's x and down the
        // slopes; every third one (i = 0, 3, … 15) is a light highlight and the rest are shadows.
        for (int i = 0; i < 18; i++) {
            double px = topX - halfWidth * 0.62 + GameArt.hash01(seed + 510 + i) * halfWidth * 1.24;
            double py = sy + mountainHeight * (0.16 + GameArt.hash01(seed + 610 + i) * 0.72);
            double size = 18 + GameArt.hash01(seed + 710 + i) * halfWidth * 0.22;
            Path2D facet = new Path2D.Double();
            facet.moveTo(px - size, py + size * 0.38);
            facet.lineTo(px - size * 0.10, py - size * 0.55);
            facet.lineTo(px + size * 0.72, py + size * 0.12);
            facet.closePath();
            g.setColor((i % 3 == 0) ? new Color(245, 236, 218, 24) : new Color(25, 29, 31, 28));
            g.fill(facet);
        }

        // Twenty dark ellipses, twice as wide as tall, placed by hashed offsets on the lower
        // slopes; their alpha steps through 45, 57, 69 and 81 with i % 4.
        for (int i = 0; i < 20; i++) {
            double px = topX - halfWidth * 0.80 + GameArt.hash01(seed + 100 + i) * halfWidth * 1.6;
            double py = sy + mountainHeight * (0.28 + GameArt.hash01(seed + 200 + i) * 0.65);
            double size = 2 + GameArt.hash01(seed + 300 + i) * 7;
            g.setColor(new Color(37, 42, 43, 45 + (i % 4) * 12));
            g.fill(new Ellipse2D.Double(px, py, size * 2, size));
        }

        // The snow cap hugs the summit down to about a quarter of the height; it is filled white
        // and then edged in translucent blue-grey.
        if (snowy) {
            Path2D snow = new Path2D.Double();
            snow.moveTo(topX - halfWidth * 0.42, sy + mountainHeight * 0.24);
            snow.lineTo(topX - halfWidth * 0.19, sy + mountainHeight * 0.09);
            snow.lineTo(topX - halfWidth * 0.07, sy + mountainHeight * 0.035);
            snow.lineTo(topX, sy);
            snow.lineTo(topX + halfWidth * 0.10, sy + mountainHeight * 0.08);
            snow.lineTo(topX + halfWidth * 0.19, sy + mountainHeight * 0.19);
            snow.lineTo(topX + halfWidth * 0.11, sy + mountainHeight * 0.26);
            snow.lineTo(topX + halfWidth * 0.04, sy + mountainHeight * 0.20);
            snow.lineTo(topX - halfWidth * 0.04, sy + mountainHeight * 0.28);
            snow.lineTo(topX - halfWidth * 0.12, sy + mountainHeight * 0.23);
            snow.closePath();
            g.setColor(new Color(238, 242, 245));
            g.fill(snow);
            g.setColor(new Color(156, 174, 185, 90));
            g.draw(snow);
        }

        // Nine shrubs, 0.18 halfWidth apart starting 0.70 halfWidth left of the summit, each
        // standing on the ground line with a hashed height that also widens it.
        g.setColor(new Color(vegetation.getRed(), vegetation.getGreen(), vegetation.getBlue(), 160));
        for (int i = 0; i < 9; i++) {
            double px = topX - halfWidth * 0.70 + i * halfWidth * 0.18;
            double shrub = 5 + GameArt.hash01(seed + 400 + i) * 12;
            g.fill(new Ellipse2D.Double(px, baseY - shrub, 12 + shrub, shrub));
        }

        // The clip is restored before outlining; otherwise the half of each stroke outside the
        // body would be cut away.
        g.setClip(oldClip);
        g.setColor(new Color(45, 52, 55, 95));
        g.setStroke(new BasicStroke(1.2f));
        g.draw(body);

        // Red outline with alpha flash * 11 capped at 95: a fresh flash of 10 gives 95 and a flash
        // of 5 gives 55, so it fades as checkCollision counts down.
        if (flash > 0) {
            g.setColor(new Color(255, 95, 68, Math.min(95, flash * 11)));
            g.setStroke(new BasicStroke(2.5f));
            g.draw(body);
        }
    }
}
