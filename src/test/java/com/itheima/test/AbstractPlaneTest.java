/*
 * Checks the shared plane physics on a Cessna and a Boeing 777: pitch wrapping, angle of attack
 * and stall from speed and pitch, bank load factor, and drag from gear and speed brake. The flying
 * helper sets speed and pitch and then runs one move, so the derived values have been computed
 * before they are read.
 */
package com.itheima.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AbstractPlaneTest {

    @Test
    void pitchIsNormalisedIntoMinusPiToPi() {
        CessnaPlane plane = new CessnaPlane(0, 1000);
        // 7 rad wraps to 7 − 2π ≈ 0.717 and -4 to about 2.283; π itself maps to -π, so the range
        // includes -π but not π.
        plane.setDirection(7);
        assertEquals(7 - 2 * Math.PI, plane.getDirection(), 1e-12);
        plane.setDirection(-4);
        assertEquals(-4 + 2 * Math.PI, plane.getDirection(), 1e-12);
        plane.setDirection(Math.PI);
        assertEquals(-Math.PI, plane.getDirection(), 1e-12);
    }

    @Test
    void stallAndAngleOfAttackComeFromSpeedAndNoseUpPitchOnlyInTheAir() {
        CessnaPlane level = flying(26, 0, 1000);
        assertEquals(Math.toRadians(2.2), level.getAngleOfAttack(), 1e-3);
        assertTrue(level.getStallSeverity() < 0.02);

        CessnaPlane nosedUp = flying(26, -21, 1000);
        // Pitch is negative when nosed up, so -21 degrees raises the angle of attack from 2.2 to
        // 2.2 + 10 × 0.58 = 8.0 degrees.
        assertEquals(Math.toRadians(2.2 + 10 * 0.58), nosedUp.getAngleOfAttack(), 1e-3);
        CessnaPlane steep = flying(26, -40, 1000);
        assertTrue(steep.getStallSeverity() > 0.03, "alpha stall " + steep.getStallSeverity());

        CessnaPlane slow = flying(5, 0, 1000);
        assertTrue(slow.getStallSeverity() > 0.08);
        assertTrue(slow.getDirection() > 0, "a stall drops the nose");
        // At y 1900 the same slow plane reports no stall at all.
        assertEquals(0, flying(5, 0, 1900).getStallSeverity());

        Boeing777 boeing = new Boeing777(0, 1000);
        boeing.setSpeed(26);
        boeing.move();
        assertTrue(boeing.getStallSeverity() > 0.08, "the Boeing stalls at a higher speed");
    }

    @Test
    void bankRaisesTheLoadFactor() {
        CessnaPlane plane = new CessnaPlane(0, 1000);
        plane.setSpeed(30);
        // Two hundred right turns are more than enough to pin the bank at its 0.62 rad limit,
        // giving a load factor of 1 / cos 0.62 ≈ 1.229.
        for (int i = 0; i < 200; i++) plane.turnRight();
        plane.move();
        assertEquals(1 / Math.cos(0.62), plane.getLoadFactor(), 1e-3);
    }

    @Test
    void gearAndSpeedBrakeCostSpeedAndTheRunwayBrakeStops() {
        CessnaPlane plane = new CessnaPlane(0, 1900);
        plane.retractLandingGear();
        plane.setSpeed(50);
        plane.move();
        assertEquals(50, plane.getSpeed(), 1e-9);

        plane.extendLandingGear();
        plane.setSpeed(50);
        plane.move();
        // Gear down costs 0.12% per move (50 → 49.94) and the speed brake a further 0.35% (≈
        // 49.765).
        assertEquals(50 * (1 - 0.0012), plane.getSpeed(), 1e-9);

        plane.toggleSpeedBrake();
        plane.setSpeed(50);
        plane.move();
        assertEquals(50 * (1 - 0.0012) * (1 - 0.0035), plane.getSpeed(), 1e-9);

        // Braking a speed as small as 0.04 lands exactly on zero.
        plane.setSpeed(0.04);
        plane.applyBrakeWithSpeedBrake();
        assertEquals(0, plane.getSpeed());
    }

    private static CessnaPlane flying(double speed, double pitchDegrees, double y) {
        CessnaPlane plane = new CessnaPlane(0, y);
        plane.setSpeed(speed);
        plane.setDirection(Math.toRadians(pitchDegrees));
        plane.move();
        return plane;
    }
}
