/*
 * Position is fixed at construction and has no setters, so scenery keeps its world place; callers
 * read it through the getters, and subclasses decide size and drawing.
 */
package com.itheima.test;

import java.awt.Graphics2D;

/**
 * 地面物体基类：跑道、湖泊、山峰、树木共用的世界坐标 (x, y)。
 * 子类给出宽度，并按相机的整数偏移绘制自己。
 */
public abstract class GroundObject {
    protected int x;
    protected int y;

    public GroundObject(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public abstract int getWidth();

    public abstract void draw(Graphics2D g, int cameraX, int cameraY);
}
