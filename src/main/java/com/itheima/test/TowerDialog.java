/*
 * Holds the control-tower briefing dialog: showDialog picks a map's message and makes it visible,
 * draw paints it each frame only while visible, and hide turns it off again. The message and the
 * map title come from two parallel ten-entry arrays read with the same mapIndex, so both must keep
 * the same order and length. Nothing here reads input, so whoever handles the click must call
 * hide().
 */
package com.itheima.test;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class TowerDialog {
    /**
     * Each entry is two lines joined by a newline, which draw splits and lays out 26 pixels apart.
     */
    private static final String[] TOWER_MESSAGES = {
            "塔台：草原机场，风向稳定，跑道已清空。\n起飞后请保持 1500 高度巡航，祝飞行顺利。",
            "塔台：森林密度很高，请压低机头小心树冠。\n建议贴着树梢蛇形穿越，注意别刮到树顶。",
            "塔台：前方就是山脚，山体障碍物密集。\n请拉高到 1200 以上，贴着山口飞行。",
            "塔台：湖面很宽，低空掠水非常危险。\n保持离水 100 单位以上，不要尝试水面降落。",
            "塔台：峡谷两侧山壁夹得很紧。\n沿谷底穿行需要精准操控，注意保持速度。",
            "塔台：这片林区叫作「树木陷阱」，缝隙很窄。\n别急着加速，慢慢找通道。",
            "塔台：这里全是高山，山峰很高。\n请务必提前爬升，否则容易撞山。",
            "塔台：云层很厚，能见度差，注意仪表。\n云中飞行时相信 HUD 的高度读数。",
            "塔台：岛屿跑道很短，四周都是海水。\n起降都要一次到位，别掉进海里。",
            "塔台：黄昏的山谷，景色最好但也最危险。\n夕阳会让你看不清山脊，收好速度。"
    };
    private boolean visible = false;
    private int mapIndex = 0;

    public void showDialog(int index) {
        // The index goes through GameArt.clamp with bounds 0 and 9, the range both arrays in draw
        // are read with.
        mapIndex = GameArt.clamp(index, 0, TOWER_MESSAGES.length - 1);
        visible = true;
    }

    public boolean isVisible() {
        return visible;
    }

    public void hide() {
        visible = false;
    }

    public void draw(Graphics2D g) {
        if (!visible) return;

        // The panel uses fixed screen pixels with no camera offset: a 900 by 190 box whose
        // top-left corner is at (150, 210).
        int width = 900;
        int height = 190;
        int x = 150;
        int y = 210;

        // Background panel
        g.setColor(new Color(10, 22, 38, 205));
        g.fill(new RoundRectangle2D.Double(x, y, width, height, 26, 26));

        // Border
        g.setColor(new Color(120, 190, 255, 220));
        g.setStroke(new BasicStroke(2.4f));
        g.draw(new RoundRectangle2D.Double(x, y, width, height, 26, 26));

        // Tower icon (left side)
        int towerX = x + 46;
        // towerBase sits 142 pixels below the panel top; the shaft rises 74 pixels from it and the
        // cab spans 100 to 70 above it, so the lights at 90 to 82 above sit inside the cab.
        int towerBase = y + 142;

        // Draw simple control tower shape
        g.setColor(new Color(150, 210, 255));
        g.fillRect(towerX - 16, towerBase - 74, 32, 74);
        g.setColor(new Color(190, 230, 255));
        g.fillRect(towerX - 30, towerBase - 100, 60, 30);

        // Tower lights
        g.setColor(new Color(255, 220, 120));
        for (int i = 0; i < 3; i++) {
            g.fillOval(towerX - 20 + i * 16, towerBase - 90, 8, 8);
        }

        // Radio waves
        g.setColor(new Color(120, 190, 255, 140));
        g.setStroke(new BasicStroke(3f));
        g.drawArc(towerX - 62, towerBase - 130, 124, 60, 0, 180);
        g.drawArc(towerX - 80, towerBase - 146, 160, 84, 0, 180);

        // Text
        g.setColor(new Color(160, 220, 255));
        g.setFont(new Font("SansSerif", Font.BOLD, 20));
        g.drawString("塔台通话", x + 130, y + 46);

        g.setColor(Color.WHITE);
        g.setFont(new Font("SansSerif", Font.BOLD, 18));
        String[] mapNames = {"01 · 草原", "02 · 森林迷宫", "03 · 山脚", "04 · 湖畔", "05 · 峡谷",
                "06 · 树木陷阱", "07 · 山顶", "08 · 多云", "09 · 岛屿", "10 · 山谷"};
        g.drawString(mapNames[mapIndex], x + 130, y + 74);

        // Multi-line text
        g.setColor(new Color(226, 238, 250));
        g.setFont(new Font("SansSerif", Font.PLAIN, 17));
        String[] lines = TOWER_MESSAGES[mapIndex].split("\n");
        int textY = y + 106;
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x + 130, textY + i * 26);
        }

        // Close hint
        g.setColor(new Color(150, 200, 240, 200));
        g.setFont(new Font("SansSerif", Font.PLAIN, 14));
        g.drawString("点击任意位置关闭", x + 130, y + 172);
    }
}
