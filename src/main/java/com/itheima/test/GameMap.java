/*
 * Builds one map's ground layout once and then paints the whole backdrop and its ground objects
 * each frame. The constructor seeds a Random from the map id, reads the palette and counts, and
 * then fills the object list in buildMap. Runways go in first and lakes second, because mountain
 * and tree placement scans the list for them. draw converts world to screen coordinates by
 * subtracting the camera offsets and paints layers back to front. Clouds, the far ridge, speckles
 * and grass come from hash01 keyed on world position or slot, so they stay fixed between frames.
 */
package com.itheima.test;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 地图类：负责地图上所有地面对象的生成与渲染
 * 包括：天空、远景、地面、树木、跑道、湖泊、山峰
 */
public class GameMap {
    /** 地图编号 */
    private final int mapId;
    /** 地图宽度 */
    private final int width;
    /** 地图高度 */
    private final int height;
    /** 地面对象列表 */
    private final List<GroundObject> objects = new ArrayList<>();
    /** 随机数生成器 */
    private final Random random;

    /** 天空顶部颜色 */
    private final Color skyTop;
    /** 地平线颜色 */
    private final Color skyHorizon;
    /** 地面颜色 */
    private final Color groundColor;
    /** 泥土颜色 */
    private final Color soilColor;
    /** 远处地面颜色 */
    private final Color farGroundColor;
    /** 云朵数量 */
    private final int cloudCount;
    /** 树木数量 */
    private final int treeCountTarget;

    /**
     * 构造函数
     * @param mapId 地图编号
     * @param width 地图宽度
     * @param height 地图高度
     */
    public GameMap(int mapId, int width, int height) {
        this.mapId = mapId;
        this.width = width;
        this.height = height;
        // 使用地图编号初始化随机数
        this.random = new Random(7919L * (mapId + 1) + 13L);

        // 获取地图配色
        Color[] colors = paletteFor(mapId);
        // The palette array is read by index in the order sky top, horizon, ground, soil, far
        // ground, matching paletteFor.
        this.skyTop = colors[0];
        this.skyHorizon = colors[1];
        this.groundColor = colors[2];
        this.soilColor = colors[3];
        this.farGroundColor = colors[4];

        // Both counts must be assigned before buildMap runs, since buildMap reads treeCountTarget;
        // a final int read earlier would still be 0 and no trees would be placed.
        this.cloudCount = cloudCountFor(mapId);
        this.treeCountTarget = treeCountFor(mapId);

        // 构建地图
        buildMap();
    }

    /**
     * 获取地图编号
     * @return 地图编号
     */
    public int getMapId() {
        return mapId;
    }

    /**
     * 获取所有地面对象
     * @return 对象列表
     */
    public List<GroundObject> getObjects() {
        // Returns the list itself rather than a copy, so anything a caller adds or removes also
        // changes what drawObjects paints.
        return objects;
    }

    /**
     * 构建地图：生成跑道、湖泊、山峰、树木
     */
    private void buildMap() {
        // 跑道放在地面上，地面Y为2000
        int runwayY = 2000;

        // Every map gets at least one runway, all at ground y 2000; ids outside 4, 6 and 8 get
        // three, at x 30000, 430000 and 780000.
        switch (mapId) {
            case 4:
                addRunway(80000, runwayY);
                addRunway(520000, runwayY);
                break;
            case 6:
                addRunway(300000, runwayY);
                break;
            case 8:
                addRunway(120000, runwayY);
                addRunway(640000, runwayY);
                break;
            default:
                addRunway(30000, runwayY);
                addRunway(430000, runwayY);
                addRunway(780000, runwayY);
                break;
        }

        // 根据地图类型添加湖泊
        switch (mapId) {
            case 3:
                addLake(150000, runwayY, 26000);
                addLake(470000, runwayY, 34000);
                addLake(820000, runwayY, 20000);
                break;
            case 8:
                addLake(200000, runwayY, 420000);
                addLake(760000, runwayY, 120000);
                break;
            case 9:
                addLake(360000, runwayY, 12000);
                break;
            default:
                // Other ids get a lake with a one-in-three chance, with left edge in
                // 200000..799999 and width in 9000..22999.
                if (random.nextInt(3) == 0) {
                    addLake(200000 + random.nextInt(600000), runwayY, 9000 + random.nextInt(14000));
                }
                break;
        }

        // 根据地图类型决定山峰数量和高度范围
        int mountainCount;
        int mountainMinHeight;
        int mountainHeightRange;
        // Each case sets a count, a minimum height and a spread; for example map 2 yields peaks
        // 420 to 779 units above the ground.
        switch (mapId) {
            case 2:
                mountainCount = 90;
                mountainMinHeight = 420;
                mountainHeightRange = 360;
                break;
            case 4:
                mountainCount = 260;
                mountainMinHeight = 700;
                mountainHeightRange = 450;
                break;
            case 6:
                mountainCount = 110;
                mountainMinHeight = 1050;
                mountainHeightRange = 600;
                break;
            case 8:
                mountainCount = 24;
                mountainMinHeight = 180;
                mountainHeightRange = 200;
                break;
            case 9:
                mountainCount = 170;
                mountainMinHeight = 560;
                mountainHeightRange = 420;
                break;
            default:
                mountainCount = 20 + random.nextInt(20);
                mountainMinHeight = 240;
                mountainHeightRange = 280;
                break;
        }

        // 生成山峰
        for (int i = 0; i < mountainCount; i++) {
            // nextInt needs a positive bound, so width must exceed 90000; x then falls in
            // 40000..width-50001. y is measured upward from the ground, e.g. map 2 gives y between
            // 2000-779 = 1221 and 1580. Math.max(1, ...) keeps the height bound valid if a range
            // were 0.
            int mx = 40000 + random.nextInt(width - 90000);
            int my = runwayY - (mountainMinHeight + random.nextInt(Math.max(1, mountainHeightRange)));
            // A rejected spot is not retried, so the number of mountains placed can fall short of
            // mountainCount.
            if (!isNearRunway(mx, 400)) {
                objects.add(new Mountain(mx, my, mapId));
            }
        }

        // 生成树木
        int treesPlaced = 0;
        int treeAttempts = 0;
        int spacing = spacingFor(mapId);
        // Attempts are capped at four times the target, e.g. 3600 draws for map 8's 900 trees, so
        // crowded maps end with fewer trees instead of looping forever.
        while (treesPlaced < treeCountTarget && treeAttempts < treeCountTarget * 4) {
            treeAttempts++;
            // Draws x in 5000..width-5001, which requires width above 10000.
            int tx = 5000 + random.nextInt(width - 10000);
            // 树木不能靠近跑道和湖泊
            if (isNearRunway(tx, spacing) || nearLake(tx)) continue;
            // Trees always sit at ground level; only x varies.
            objects.add(new Tree(tx, runwayY, mapId));
            treesPlaced++;
        }
    }

    /**
     * 获取树木与跑道之间的间距要求
     * @param id 地图编号
     * @return 间距（世界单位）
     */
    private int spacingFor(int id) {
        // The value is the margin passed to isNearRunway, which adds its own 600 on each side, so
        // the default clearance is 1060 units.
        switch (id) {
            case 1: case 5: return 300;
            case 8: return 900;
            case 9: return 420;
            default: return 460;
        }
    }

    /**
     * 获取树木数量目标
     * @param id 地图编号
     * @return 树木数量
     */
    private int treeCountFor(int id) {
        switch (id) {
            case 1: return 4600;
            case 2: return 2400;
            case 3: return 2600;
            case 4: return 1400;
            case 5: return 5200;
            case 6: return 700;
            case 8: return 900;
            case 9: return 2500;
            default: return 2800;
        }
    }

    /**
     * 获取云朵数量
     * @param id 地图编号
     * @return 云朵数量
     */
    private int cloudCountFor(int id) {
        switch (id) {
            case 6: return 3;
            case 7: return 4;
            case 8: return 3;
            case 9: return 3;
            default: return 2;
        }
    }

    /**
     * 添加跑道
     */
    private void addRunway(int x, int y) {
        objects.add(new Runway(x, y));
    }

    /**
     * 添加湖泊
     */
    private void addLake(int x, int y, int w) {
        objects.add(new Lake(x, y, w));
    }

    /**
     * 检查位置是否靠近跑道（用于避免山峰和树木生成在跑道上）
     */
    private boolean isNearRunway(int x, int margin) {
        // Only Runway entries count. The blocked span is the runway plus margin + 600 on each
        // side, inclusive; for a runway at 30000 with margin 460 it runs from 28940 to 30000 +
        // LENGTH + 1060.
        for (int i = 0; i < objects.size(); i++) {
            GroundObject obj = objects.get(i);
            if (obj instanceof Runway) {
                int start = obj.getX() - margin - 600;
                int end = obj.getX() + Runway.LENGTH + margin + 600;
                if (x >= start && x <= end) return true;
            }
        }
        return false;
    }

    /**
     * 检查位置是否靠近湖泊
     */
    private boolean nearLake(int x) {
        for (int i = 0; i < objects.size(); i++) {
            GroundObject obj = objects.get(i);
            // The blocked span is the lake's full width plus 120 on each side, inclusive at both
            // ends.
            if (obj instanceof Lake && x >= obj.getX() - 120 && x <= obj.getX() + obj.getWidth() + 120) return true;
        }
        return false;
    }

    /**
     * 绘制地图所有内容
     * 渲染顺序：天空 -> 太阳 -> 云朵 -> 地面 -> 对象 -> 地平线雾气
     */
    public void draw(Graphics2D g, int camX, int camY) {
        // Each layer paints over the previous ones, so moving a call changes what hides what; the
        // haze comes after the objects so it tints them near the horizon.
        drawSky(g, camX, camY);
        drawSun(g, camX, camY);
        drawClouds(g, camX, camY);
        drawGround(g, camX, camY);
        drawObjects(g, camX, camY);
        drawHaze(g, camY);
    }

    /**
     * 绘制天空渐变
     */
    private void drawSky(Graphics2D g, int camX, int camY) {
        // The gradient runs from world y 0 down to the ground, mapped to screen space by the
        // camera. LinearGradientPaint rejects equal start and end points, hence the 1-pixel
        // minimum gap.
        float top = -camY;
        float bottom = (float) (GameArt.GROUND_LEVEL - camY);
        if (Math.abs(bottom - top) < 1) bottom = top + 1;
        g.setPaint(new LinearGradientPaint(
                0, top, 0, bottom,
                new float[]{0f, 0.72f, 1f},
                new Color[]{skyTop, GameArt.mix(skyTop, skyHorizon, 0.55), skyHorizon}
        ));
        g.fillRect(0, 0, GameArt.SCREEN_WIDTH, GameArt.SCREEN_HEIGHT);
    }

    /**
     * 绘制太阳
     */
    private void drawSun(Graphics2D g, int camX, int camY) {
        // The sun shifts by only 4% of horizontal and 25% of vertical camera motion, so it seems
        // far away, and it is skipped once outside -200..1400 on screen.
        double sunX = 260 - camX * 0.04;  // 视差效果
        double sunY = 300 - camY * 0.25;
        if (sunX < -200 || sunX > 1400) return;
        // Map 9 uses warmer orange tones, matching its orange horizon in paletteFor.
        g.setColor(mapId == 9 ? new Color(255, 170, 90, 60) : new Color(255, 250, 220, 60));
        g.fill(new Ellipse2D.Double(sunX - 90, sunY - 90, 180, 180));  // 外发光
        g.setColor(mapId == 9 ? new Color(255, 190, 110, 200) : new Color(255, 252, 235, 220));
        g.fill(new Ellipse2D.Double(sunX - 34, sunY - 34, 68, 68));  // 太阳核心
    }

    /**
     * 绘制云朵
     */
    private void drawClouds(Graphics2D g, int camX, int camY) {
        if (cloudCount <= 0) return;
        // 使用稳定噪声生成云朵，保证每次渲染云朵位置一致
        double parallax = 0.55;  // 视差系数
        double worldSpan = 2600.0;
        // The cloud layer is split into slots of 2600 / cloudCount units, e.g. 1300 for two
        // clouds. Each slot index maps to one cloud, and only slots overlapping the visible
        // parallax range widened by 800 each side are visited. With camX 1000, leftWorld is 550 -
        // 800 = -250, so start is floor(-250 / 1300) = -1.
        double spacing = worldSpan / cloudCount;
        double leftWorld = camX * parallax - 800;
        double rightWorld = camX * parallax + GameArt.SCREEN_WIDTH + 800;
        long start = (long) Math.floor(leftWorld / spacing);
        long end = (long) Math.ceil(rightWorld / spacing);
        for (long i = start; i <= end; i++) {
            // Seeding on mapId and slot index alone gives each slot the same offset, height and
            // size every frame; the cloud sits between 0 and 0.9 of its slot width from the slot
            // start.
            long seed = mapId * 100003L + i * 7919L;
            double baseX = i * spacing + GameArt.hash01(seed) * spacing * 0.9;
            double baseY = 120 + GameArt.hash01(seed + 1) * 1500;  // 高度
            double scale = 0.75 + GameArt.hash01(seed + 2) * 1.5;  // 大小
            double screenX = baseX - camX * parallax;
            double screenY = baseY - camY * 0.8;
            if (screenX < -260 || screenX > 1260 + 200) continue;
            // scale lies in 0.75..2.25, so scale / 2.2 is about 0.34..1.02, clamped to 0.3..1.
            // Larger clouds come out whiter and more opaque, with alpha up to 0.85.
            double shade = GameArt.clamp(scale / 2.2, 0.3, 1.0);
            Color cloud = GameArt.mix(skyHorizon, Color.WHITE, 0.45 + shade * 0.4);
            GameArt.drawCloud(g, screenX, screenY, scale * 1.6,
                    new Color(cloud.getRed(), cloud.getGreen(), cloud.getBlue(), GameArt.alpha(0.35 + shade * 0.5)));
        }
    }

    /**
     * 绘制地面
     */
    private void drawGround(Graphics2D g, int camX, int camY) {
        int horizon = (int) Math.round(GameArt.GROUND_LEVEL - camY);
        // A horizon at or below the bottom of the 800-pixel view means no ground is visible.
        if (horizon >= GameArt.SCREEN_HEIGHT) return;
        // When the horizon is above the screen top the ground fills from y 0, so top and h never
        // go negative.
        int top = Math.max(horizon, 0);
        int h = GameArt.SCREEN_HEIGHT - top;

        int step = 38;
        // Ridge points are placed every 38 world units from one step before the left edge, with
        // heights of 12 to 42 keyed on world x. The jagged far-ground silhouette stays pinned to
        // the world as the camera moves and covers both screen edges.
        int startX = (int) (Math.floor(camX / step) * step - step);
        Path2D far = new Path2D.Double();
        far.moveTo(-step, horizon + 2);
        for (int x = startX; x < camX + GameArt.SCREEN_WIDTH + step; x += step) {
            double n = 12 + GameArt.hash01(x * 104729L + mapId) * 30;
            far.lineTo(x - camX, horizon - n);
        }
        far.lineTo(GameArt.SCREEN_WIDTH + step, horizon + 2);
        far.closePath();
        g.setColor(new Color(farGroundColor.getRed(), farGroundColor.getGreen(), farGroundColor.getBlue(), 185));
        g.fill(far);

        // Blends from grass at the visible top of the ground, through a 45% soil mix at 35%, to
        // soil at the screen bottom.
        g.setPaint(new LinearGradientPaint(
                0, top, 0, GameArt.SCREEN_HEIGHT,
                new float[]{0f, 0.35f, 1f},
                new Color[]{
                        groundColor,
                        GameArt.mix(groundColor, soilColor, 0.45),
                        soilColor
                }
        ));
        g.fillRect(0, top, GameArt.SCREEN_WIDTH, h);

        for (int i = 0; i < 90; i++) {
            // Speckles are keyed on mapId and scroll with the camera, wrapping every 1300 units.
            double x = Math.floorMod((long) (GameArt.hash01(mapId * 17L + i * 1009L) * 1300) - camX, 1300) - 100;
            // The y spread is h - 10 below top + 4; Math.max(1, ...) keeps it positive when only a
            // sliver of ground shows.
            double y = top + 4 + GameArt.hash01(mapId * 23L + i * 2027L) * Math.max(1, h - 10);
            double r = 9 + GameArt.hash01(mapId * 29L + i * 4049L) * 30;
            // Alpha cycles through 12, 18, 24 and 30, and every third speckle is dark rather than
            // pale.
            int a = 12 + (i % 4) * 6;
            g.setColor(i % 3 == 0 ? new Color(32, 52, 25, a) : new Color(205, 215, 170, a));
            g.fill(new Ellipse2D.Double(x, y, r * 1.7, r * 0.42));
        }

        g.setColor(GameArt.mix(groundColor, Color.WHITE, 0.2));
        g.setStroke(new BasicStroke(1.3f));
        g.drawLine(0, horizon, GameArt.SCREEN_WIDTH, horizon);

        int grassStep = 26;
        // Grass blades are placed every 26 world units and keyed on world x, so each blade keeps
        // its lean and height offset between frames.
        int worldStart = (int) (Math.floor(camX / grassStep) * grassStep);
        for (int x = worldStart; x < camX + GameArt.SCREEN_WIDTH + grassStep; x += grassStep) {
            double r = GameArt.hash01(x * 2654435761L + mapId);
            int sx = x - camX;
            int sy = horizon + 2 + (int) (r * 10);
            g.setColor(GameArt.mix(groundColor, Color.BLACK, 0.18));
            g.setStroke(new BasicStroke(1.6f));
            g.drawLine(sx, sy, sx + (int) (r * 6 - 3), sy - 7);
            // About 18% of blades, those with r above 0.82, get a small pale dot beside them.
            if (r > 0.82) {
                g.setColor(GameArt.mix(soilColor, Color.WHITE, 0.35));
                g.fill(new Ellipse2D.Double(sx + 6, sy - 4, 7, 5));
            }
        }
    }

    /**
     * 绘制地面对象
     */
    private void drawObjects(Graphics2D g, int camX, int camY) {
        for (int i = 0; i < objects.size(); i++) {
            GroundObject obj = objects.get(i);
            // Culling tests only the object's left x, so the margin grows to the object's width;
            // wide objects such as lakes stay drawn while any part may be on screen.
            int margin = Math.max(320, obj.getWidth());
            if (obj.getX() + margin < camX || obj.getX() - margin > camX + GameArt.SCREEN_WIDTH) continue;
            obj.draw(g, camX, camY);
        }
    }

    /**
     * 绘制地平线雾气
     */
    private void drawHaze(Graphics2D g, int camY) {
        // The haze is a 150-pixel band directly above the horizon that fades from transparent to
        // alpha 70 in the horizon color.
        int horizon = (int) Math.round(GameArt.GROUND_LEVEL - camY);
        int top = horizon - 150;
        if (top > GameArt.SCREEN_HEIGHT || horizon < -150) return;
        int drawTop = Math.max(top, 0);
        int drawBottom = Math.min(horizon, GameArt.SCREEN_HEIGHT);
        // After clipping to the screen the band can be empty, and an empty band would give the
        // gradient equal points, which it rejects.
        if (drawBottom <= drawTop) return;
        g.setPaint(new LinearGradientPaint(
                0, drawTop, 0, drawBottom,
                new float[]{0f, 1f},
                new Color[]{
                        new Color(skyHorizon.getRed(), skyHorizon.getGreen(), skyHorizon.getBlue(), 0),
                        new Color(skyHorizon.getRed(), skyHorizon.getGreen(), skyHorizon.getBlue(), 70)
                }
        ));
        g.fillRect(0, drawTop, GameArt.SCREEN_WIDTH, drawBottom - drawTop);
    }

    /**
     * 获取地图配色方案
     * @param id 地图编号
     * @return 配色数组：[天空顶部, 地平线, 地面, 泥土, 远处地面]
     */
    private static Color[] paletteFor(int id) {
        // Each entry holds five colors in a fixed order read by index in the constructor; ids
        // without a case share the default set.
        switch (id) {
            case 1: return new Color[]{new Color(81, 126, 165), new Color(191, 213, 223), new Color(62, 92, 58), new Color(72, 59, 43), new Color(115, 143, 118)};
            case 2: return new Color[]{new Color(67, 105, 144), new Color(191, 211, 222), new Color(91, 104, 72), new Color(79, 64, 48), new Color(137, 149, 133)};
            case 3: return new Color[]{new Color(83, 138, 176), new Color(211, 230, 235), new Color(154, 151, 108), new Color(109, 94, 64), new Color(157, 166, 149)};
            case 4: return new Color[]{new Color(137, 110, 125), new Color(225, 194, 165), new Color(142, 110, 82), new Color(94, 68, 51), new Color(174, 148, 126)};
            case 5: return new Color[]{new Color(73, 119, 155), new Color(184, 210, 204), new Color(58, 85, 52), new Color(64, 52, 37), new Color(111, 137, 108)};
            case 6: return new Color[]{new Color(45, 78, 125), new Color(178, 201, 219), new Color(112, 119, 125), new Color(74, 77, 82), new Color(150, 160, 169)};
            case 7: return new Color[]{new Color(126, 141, 158), new Color(195, 204, 211), new Color(80, 105, 68), new Color(69, 60, 45), new Color(142, 151, 146)};
            case 8: return new Color[]{new Color(67, 148, 186), new Color(210, 235, 237), new Color(199, 187, 139), new Color(133, 118, 82), new Color(165, 197, 193)};
            case 9: return new Color[]{new Color(81, 84, 143), new Color(225, 164, 120), new Color(83, 103, 65), new Color(67, 55, 42), new Color(148, 128, 120)};
            default: return new Color[]{new Color(77, 131, 181), new Color(202, 225, 233), new Color(83, 132, 67), new Color(80, 64, 44), new Color(131, 161, 121)};
        }
    }
}
