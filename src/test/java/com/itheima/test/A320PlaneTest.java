/*
 * Drives the A320's flight-phase logic and reads its private phase by reflection through
 * JobsTest.field. Distance to the target runway picks TAKEOFF, CRUISE or DESCENT, nearness to the
 * ground forces a go-around from any phase but approach, and an approach ends in a go-around
 * rather than a landing.
 */
package com.itheima.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class A320PlaneTest {

    @Test
    void aTargetRunwayInside68000StartsTheDescent() {
        A320Plane far = new A320Plane(0, 1000, 0);
        far.setTargetRunway(70000);
        assertEquals("CRUISE", phase(far));
        // Moving to x 3000 cuts the 70000 gap to 67000, inside the 68000 limit, so the next
        // updateAI switches to DESCENT.
        far.setX(3000);
        far.updateAI();
        assertEquals("DESCENT", phase(far));

        A320Plane near = new A320Plane(0, 1000, 0);
        near.setTargetRunway(60000);
        assertEquals("DESCENT", phase(near));

        // A descent from a cruise at y 1200 (800 high) aims below that height, so the nose goes down.
        A320Plane cruising = new A320Plane(0, 1200, 0);
        set(cruising, "cruiseAltitude", 1200.0);
        cruising.setTargetRunway(60000);
        cruising.updateAI();
        assertTrue((double) JobsTest.field(cruising, "direction") > 0);

        // Starting at y 1990 with the runway 1000 away is expected to begin in TAKEOFF.
        A320Plane parked = new A320Plane(0, 1990, 0);
        parked.setTargetRunway(1000);
        assertEquals("TAKEOFF", phase(parked));
    }

    @Test
    void nearTheGroundEveryPhaseButApproachGoesAround() {
        A320Plane cruising = new A320Plane(0, 1000, 0);
        cruising.setY(1980);
        cruising.updateAI();
        assertEquals("GO_AROUND", phase(cruising));

        A320Plane sinking = new A320Plane(0, 1000, 0);
        sinking.setY(1975);
        sinking.setDirection(Math.toRadians(20));
        // A 20-degree nose-down move from y 1975 is expected to stop at 1976 and trigger the
        // go-around inside move itself, with no updateAI call.
        sinking.move();
        assertEquals(1976, sinking.getY(), 1e-9);
        assertEquals("GO_AROUND", phase(sinking));

        sinking.setY(1700);
        sinking.updateAI();
        assertEquals("CLIMB", phase(sinking));
    }

    @Test
    void descentBecomesApproachAndTheApproachGoesAroundInsteadOfTouchingDown() {
        A320Plane plane = new A320Plane(0, 1500, 0);
        plane.setTargetRunway(5000);
        plane.updateAI();
        assertEquals("APPROACH", phase(plane));

        plane.setX(4600);
        plane.setY(1900);
        plane.updateAI();
        assertEquals("GO_AROUND", phase(plane));
        // Going around also clears the target runway to -1.
        assertEquals(-1.0, (double) JobsTest.field(plane, "targetRunwayX"));

        A320Plane overshot = new A320Plane(0, 1500, 0);
        overshot.setTargetRunway(5000);
        // Passing the runway's x before touching down is another way an approach ends in
        // GO_AROUND.
        overshot.setX(6000);
        overshot.updateAI();
        assertEquals("GO_AROUND", phase(overshot));
    }

    private static void set(A320Plane plane, String name, Object value) {
        try {
            java.lang.reflect.Field f = A320Plane.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(plane, value);
        } catch (ReflectiveOperationException e) {
            // A missing field becomes a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    private static String phase(A320Plane plane) {
        return JobsTest.field(plane, "phase").toString();
    }
}
