/*
 * Declares what any aircraft must offer: position, heading and speed accessors, flight readouts
 * such as vertical speed, stall severity, angle of attack and load factor, control inputs, landing
 * gear and speed brake controls, a per-step move, and drawing with a camera offset.
 */
package com.itheima.test;

import java.awt.Graphics2D;

public interface Plane {
    double getX();
    double getY();
    void setX(double x);
    void setY(double y);
    double getDirection();
    void setDirection(double direction);
    double getSpeed();
    void setSpeed(double speed);
    double getVerticalSpeed();
    double getStallSeverity();
    double getAngleOfAttack();
    double getLoadFactor();
    void resetFlightPhysics();
    void climb();
    void descend();
    void turnLeft();
    void turnRight();
    void move();
    void retractLandingGear();
    void extendLandingGear();
    boolean isLandingGearDown();
    void toggleSpeedBrake();
    boolean isSpeedBrakeDeployed();
    void applyBrakeWithSpeedBrake();
    void updateSpeedWithBrake();
    void draw(Graphics2D g, int cameraX, int cameraY);
}
