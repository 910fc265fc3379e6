/*
 * Draws one ground tree as a broadleaf, conifer or palm, with size, leaf colour and style set once
 * in the constructor from GameArt.hash01 values of a seed built from position and map index.
 * updateSway eases the sway field, which the draw methods add to trunk tops and crowns while the
 * trunk base stays fixed. draw skips off-screen trees, paints a shadow, then dispatches on kind.
 */
package com.itheima.test;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

// 地面树木：根据地图切换“针叶树/阔叶树/热带树”，并让树冠随时间摆动。
public class Tree extends GroundObject {
    private final int height;
    private final int canopyWidth;
    private final long seed;
    private final int kind;/*0 阔叶，1 针叶，2 热带*/
    private final Color leaf;
    private final Color leafDark;
    private double sway;
    private double swayTarget;

    public Tree(int x, int y) {
        this(x, y, 0);
    }

    public Tree(int x, int y, int mapIndex) {
        super(x, y);
        // The long literals make the products 64-bit, so large coordinates cannot overflow int
        // before the XOR; adding small offsets to the seed gives each random trait its own hash
        // input.
        this.seed = x * 73856093L ^ y * 19349663L ^ mapIndex;
        double selector = GameArt.hash01(seed);
        // Example: a selector of 0.5 gives height 92 + 17 = 109, and the same selector also tints
        // the red and blue leaf channels.
        this.height = 92 + (int) (selector * 34);
        this.canopyWidth = 58 + (int) (GameArt.hash01(seed + 2L) * 24);
        // Map 8 always gets palms; maps 1, 2, 5, 6 and 7 become conifers when the hash exceeds
        // 0.25, every other map only above 0.58, otherwise broadleaf.
        this.kind = mapIndex == 8 ? 2 : (mapIndex == 1 || mapIndex == 2 || mapIndex == 5 || mapIndex == 6 || mapIndex == 7
                ? (GameArt.hash01(seed + 9L) > 0.25 ? 1 : 0)
                : (GameArt.hash01(seed + 9L) > 0.58 ? 1 : 0));/*岛屿为热带树，森林/山地/多云地图针叶树居多*/
        int green = 70 + (int) (GameArt.hash01(seed + 4L) * 38);
        this.leaf = new Color(35 + (int) (selector * 14), green, 31 + (int) (selector * 12));
        // Darker shade: red, green and blue drop by 20, 32 and 17, floored at 15, 30 and 14 so no
        // channel can go negative.
        this.leafDark = new Color(Math.max(15, leaf.getRed() - 20), Math.max(30, leaf.getGreen() - 32), Math.max(14, leaf.getBlue() - 17));
    }

    @Override
    public int getWidth() {
        return canopyWidth;
    }

    public void updateSway(double mx, double my) {
        // Closeness falls linearly with distance from the point (mx, my) and is clamped to 0..1;
        // at 500 units it is 1 - 500/2500 = 0.8, for a peak sway of 9 × 0.8 = 7.2 pixels.
        double closeness = GameArt.clamp(1 - Math.sqrt((mx - x) * (mx - x) + (my - y) * (my - y)) / 2500, 0, 1);
        // The wave advances 0.0032 radians per millisecond, one cycle about every 1.96 seconds,
        // and the x term shifts the phase so neighbouring trees do not swing in step.
        swayTarget = 9.0 * closeness * Math.sin(System.currentTimeMillis() * 0.0032 + x * 0.012);
        // Each call closes 16% of the gap to the target; the rate is per call, so the smoothing
        // depends on how often updateSway runs.
        sway += (swayTarget - sway) * 0.16;/*目标点越靠近树木摆幅越大*/
    }

    @Override
    public void draw(Graphics2D g, int offsetX, int offsetY) {
        double sx = x - offsetX;
        double sy = y - offsetY;
        if (sx < -220 || sx > 1420 || sy < -300 || sy > 1060) return;

        g.setColor(new Color(15, 24, 18, 52));
        g.fill(new Ellipse2D.Double(sx - canopyWidth * 0.42, sy - 3, canopyWidth * 0.84, 9));
        if (kind == 2) {
            drawPalm(g, sx, sy);
        } else if (kind == 1) {
            drawConifer(g, sx, sy);
        } else {
            drawBroadleaf(g, sx, sy);
        }
    }

    private void drawBroadleaf(Graphics2D g, double sx, double sy) {
        double trunkHeight = height * 0.58;
        Path2D trunk = new Path2D.Double();
        trunk.moveTo(sx - 4.5, sy);
        trunk.curveTo(sx - 2.3, sy - trunkHeight * 0.42, sx - 2.0 + sway, sy - trunkHeight * 0.78, sx - 1.2 + sway, sy - trunkHeight);
        trunk.lineTo(sx + 3.2 + sway, sy - trunkHeight);
        trunk.curveTo(sx + 3.0, sy - trunkHeight * 0.55, sx + 4.8, sy - trunkHeight * 0.25, sx + 5.8, sy);
        trunk.closePath();
        g.setPaint(new GradientPaint((float) sx - 4, (float) sy, new Color(69, 48, 30), (float) sx + 6, (float) sy, new Color(127, 91, 55)));
        g.fill(trunk);/*三次曲线拼出有厚度的树干*/
        g.setColor(new Color(66, 49, 32));
        g.setStroke(new BasicStroke(2.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.drawLine((int) (sx - 1), (int) (sy - trunkHeight * 0.6), (int) (sx - canopyWidth * 0.30 + sway * 0.6), (int) (sy - trunkHeight * 0.96));
        g.drawLine((int) (sx + 2), (int) (sy - trunkHeight * 0.68), (int) (sx + canopyWidth * 0.28 + sway * 0.4), (int) (sy - trunkHeight * 1.04));

        double crownCx = sx + sway * 0.65;
        double crownH = height * 0.62;
        double crownW = canopyWidth;
        for (int i = 0; i < 11; i++) {
            // Eleven puffs sit on a ring of radius 0.28 crown widths, each angle jittered by 0.4
            // times a hash value; every fourth puff is the dark shade, the others blend toward it
            // by 0, 16 or 32 percent.
            double angle = Math.PI * 2 * i / 11 + GameArt.hash01(seed + i) * 0.4;
            double puffR = crownW * (0.16 + GameArt.hash01(seed + 20 + i) * 0.15);
            double px = crownCx + Math.cos(angle) * crownW * 0.28;
            double py = sy - trunkHeight * 0.82 + Math.sin(angle) * crownH * 0.27;
            Color col = (i % 4 == 0) ? leafDark : GameArt.mix(leaf, leafDark, (i % 3) * 0.16);
            g.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 225));
            g.fill(new Ellipse2D.Double(px - puffR, py - puffR * 0.76, puffR * 2, puffR * 1.52));/*多个椭圆相叠=有机树冠*/
        }
        g.setColor(new Color(184, 205, 144, 70));
        for (int i = 0; i < 15; i++) {
            double px = crownCx - crownW * 0.32 + GameArt.hash01(seed + 80 + i) * crownW * 0.62;
            double py = sy - height + GameArt.hash01(seed + 100 + i) * crownH * 0.66;
            g.fill(new Ellipse2D.Double(px, py, 4.5, 2.2));/*顶部小高光*/
        }
    }

    private void drawConifer(Graphics2D g, double sx, double sy) {
        double trunkHeight = height * 0.84;
        g.setColor(new Color(66, 48, 31));
        g.fillRect((int) sx - 3, (int) (sy - trunkHeight), 6, (int) trunkHeight);
        double cx = sx + sway * 0.45;
        for (int tier = 0; tier < 6; tier++) {
            // Tier 0 peaks 0.90 heights above the base and tier 5 at 0.375, while half-widths grow
            // from 0.14 to 0.515 canopy widths; later, wider tiers paint over the lower part of
            // earlier ones.
            double tierBottom = sy - height * (0.90 - tier * 0.105);
            double tierWidth = canopyWidth * (0.14 + tier * 0.075);
            double tierTop = tierBottom + height * 0.27;
            Path2D branch = new Path2D.Double();
            branch.moveTo(cx, tierBottom);
            branch.curveTo(cx - tierWidth * 0.30, tierBottom + height * 0.08, cx - tierWidth * 0.72, tierTop - height * 0.04, cx - tierWidth, tierTop);
            for (int i = 0; i < 5; i++) {
                branch.lineTo(cx - tierWidth + (tierWidth * 2) * i / 5.0, tierTop - (i % 2 == 0 ? 7 : 0));
            }
            branch.lineTo(cx + tierWidth, tierTop);
            branch.curveTo(cx + tierWidth * 0.62, tierTop - height * 0.03, cx + tierWidth * 0.24, tierBottom + height * 0.06, cx, tierBottom);
            branch.closePath();
            // Colour moves from the dark shade at tier 0 toward the light one, reaching 5/6 of the
            // way at tier 5, while outline alpha rises from 26 to 51.
            Color col = GameArt.mix(leafDark, leaf, tier / 6.0);
            g.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 230));
            g.fill(branch);
            g.setColor(new Color(200, 220, 178, 26 + tier * 5));
            g.setStroke(new BasicStroke(0.8f));
            g.draw(branch);/*锯齿分枝=针叶树层次*/
        }
    }

    private void drawPalm(Graphics2D g, double sx, double sy) {
        double trunkHeight = height * 0.82;
        Path2D trunk = new Path2D.Double();
        trunk.moveTo(sx - 4.5, sy);
        trunk.curveTo(sx - 3.0, sy - trunkHeight * 0.35, sx + sway * 0.4 - 1.0, sy - trunkHeight * 0.7, sx + sway + 1.0, sy - trunkHeight);
        trunk.lineTo(sx + sway + 5.0, sy - trunkHeight);
        trunk.curveTo(sx + 4.0, sy - trunkHeight * 0.58, sx + 2.0, sy - trunkHeight * 0.22, sx + 5.4, sy);
        trunk.closePath();
        g.setPaint(new GradientPaint((float) sx - 5, (float) sy, new Color(74, 57, 37), (float) sx + 6, (float) sy, new Color(150, 116, 74)));
        g.fill(trunk);
        double cx = sx + sway;
        double cy = sy - trunkHeight;
        for (int i = 0; i < 8; i++) {
            // Fronds start at angle π and step 45 degrees to tips on an ellipse; each leaf bulges
            // 9 pixels above and 4 below the line to its tip.
            double angle = Math.PI + Math.PI * 2 * i / 8;
            double ex = cx + Math.cos(angle) * canopyWidth * 0.52;
            double ey = cy + Math.sin(angle) * height * 0.22;
            Path2D frond = new Path2D.Double();
            frond.moveTo(cx, cy);
            frond.quadTo((cx + ex) * 0.5, cy - 9, ex, ey);
            frond.quadTo((cx + ex) * 0.5, cy + 4, cx, cy);
            g.setColor(i % 2 == 0 ? leaf : leafDark);
            g.fill(frond);/*两条二次曲线拼出羽状叶*/
        }
        g.setColor(new Color(117, 80, 43));
        g.fill(new Ellipse2D.Double(cx - 3, cy - 2, 6, 6));
    }
}
