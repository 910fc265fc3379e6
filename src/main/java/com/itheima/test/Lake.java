/*
 * Draws a body of water at ground level and keeps a short list of splash rings spawned by a low,
 * fast pass over it. checkSplash both spawns and ages splashes, so it is meant to be called once
 * per update; a ring's lifetime is counted in those calls. draw reads the same list to size and
 * fade each ring, and animates surface ripples from the system clock.
 */
package com.itheima.test;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 湖泊类：水域，飞机飞过时产生水花
 * 大湖泊（宽度>=60000）使用固定深度，小湖泊使用随机深度
 */
public class Lake extends GroundObject {
    /** 湖泊宽度 */
    private final int width;
    /** 湖泊深度 */
    private final int depth;
    /** 水花列表（存储水花位置和出现时间） */
    private final List<double[]> splashes = new ArrayList<>();

    /**
     * 构造函数
     * @param x 左边界X坐标
     * @param y 水面Y坐标
     * @param width 湖泊宽度
     */
    public Lake(int x, int y, int width) {
        // Depth only sets how far the fill extends downward: 800 for lakes at least 60000 wide,
        // otherwise 90..179 from a hash of x and y, so the same lake always gets the same depth.
        super(x, y);
        this.width = width;
        // 大湖泊固定深度800，小湖泊随机深度
        this.depth = width >= 60000 ? 800 : 90 + (int) (GameArt.hash01(x * 31L + y) * 90);
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * 检查并触发水花效果
     * 当飞机低空飞过且在湖泊上方时产生水花
     * @param planeX 飞机X坐标（世界坐标）
     * @param planeY 飞机Y坐标（世界坐标）
     * @param speed 飞机速度
     */
    public void checkSplash(double planeX, double planeY, double speed) {
        // 飞机在湖泊上方、高度接近水面、速度足够时产生水花
        if (planeX >= x - 40 && planeX <= x + width + 40 && Math.abs(planeY - y) < 60 && speed > 2 && splashes.size() < 24) {
            // A spawn needs x within 40 units beyond either shore, height within 60 of the
            // surface, speed above 2, and fewer than 24 live rings. Each entry starts at age 0.
            splashes.add(new double[]{planeX, 0});  // [X坐标, 已存在时间]
        }
        // 更新水花存在时间，超时移除
        Iterator<double[]> iterator = splashes.iterator();
        while (iterator.hasNext()) {
            double[] s = iterator.next();
            // A new ring is aged in the same call, so it starts at 1 and is removed once its age
            // passes 34, i.e. in the 35th call.
            s[1] += 1;
            if (s[1] > 34) iterator.remove();
        }
    }

    @Override
    public void draw(Graphics2D g, int camX, int camY) {
        double sx = x - camX;
        double sy = y - camY;
        // Culls against a fixed screen box with a margin on each side before any drawing.
        if (sx + width < -120 || sx > 1320 || sy < -260 || sy > 1060) return;

        // 水面渐变（上蓝下深蓝）
        g.setPaint(new GradientPaint((float) sx, (float) sy, new Color(58, 112, 151), (float) sx, (float) (sy + depth), new Color(23, 54, 81)));
        g.fillRect((int) sx, (int) sy, width, depth);

        // 绘制水面高光线
        g.setColor(new Color(183, 219, 232, 150));
        g.fillRect((int) sx, (int) sy, width, 2);

        // 绘制水面波纹（正弦波动画）
        g.setColor(new Color(191, 226, 239, 85));
        g.setStroke(new BasicStroke(1.4f));
        int step = 90;
        // Ripple offsets begin at the first multiple of 90 at or right of the screen's left edge
        // and stop at the lake's end or just past the screen's right edge.
        int start = (int) (Math.floor(Math.max(0, -sx) / step) * step);
        int end = (int) Math.min(width, GameArt.SCREEN_WIDTH + step - sx);
        for (int offset = start; offset < end; offset += step) {
            double wave = Math.sin(offset * 0.65 + System.currentTimeMillis() * 0.001) * 2.5;
            g.drawLine((int) (sx + offset), (int) (sy + 8 + wave), (int) (sx + offset + 34), (int) (sy + 8 + wave));
            g.drawLine((int) (sx + offset + 46), (int) (sy + 20 - wave), (int) (sx + offset + 96), (int) (sy + 20 - wave));
        }

        // 绘制湖岸线（左右两端）
        g.setColor(new Color(196, 178, 130, 180));
        g.setStroke(new BasicStroke(3f));
        g.drawLine((int) sx - 6, (int) sy, (int) sx, (int) sy);
        g.drawLine((int) (sx + width), (int) sy, (int) (sx + width + 6), (int) sy);

        // 绘制水花效果（环形扩散）
        for (int i = 0; i < splashes.size(); i++) {
            double[] s = splashes.get(i);
            // p runs from 1 down to near 0 over a ring's life, while the radius grows from 10 to
            // 70; at age 17, p is 0.5, r is 40 and alpha is 0.375.
            double p = 1.0 - s[1] / 34.0;  // 剩余生命比例
            double px = s[0] - camX;
            double r = 10 + (1 - p) * 60;  // 半径随时间增大
            g.setColor(new Color(220, 240, 255, GameArt.alpha(p * 0.75)));
            g.setStroke(new BasicStroke(2f));
            g.draw(new Ellipse2D.Double(px - r / 2.0, sy - r * 0.25, r, r * 0.5));
        }
    }
}
