/*
 * Exercises each scenery type's reaction to the plane in isolation, reading private effect state
 * such as grassSway, splashes, flash and sway through JobsTest.field.
 */
package com.itheima.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class GroundObjectsTest {

    @Test
    void runwayGrassSwaysOnlyForAFastPlaneCloseToIt() {
        Runway runway = new Runway(1000, 2000);
        // Each call misses one condition: speed 1.0 is too slow, x 10300 too far, y 1790 too high.
        runway.updateGrassSway(5000, 1950, 1.0);
        runway.updateGrassSway(10300, 1950, 9);
        runway.updateGrassSway(5000, 1790, 9);
        assertEquals(0.0, (double) JobsTest.field(runway, "grassSway"));
        runway.updateGrassSway(5000, 1950, 9);
        assertNotEquals(0.0, (double) JobsTest.field(runway, "grassSway"));
    }

    @Test
    void lakeSplashesUnderALowFastPlaneAndEachLasts35Calls() {
        Lake lake = new Lake(1000, 2000, 5000);
        List<?> splashes = JobsTest.field(lake, "splashes");
        // Likewise 1900 is too high, speed 2 too slow and x 7000 outside the lake.
        lake.checkSplash(2000, 1900, 6);
        lake.checkSplash(2000, 1960, 2);
        lake.checkSplash(7000, 1960, 6);
        assertEquals(0, splashes.size());
        lake.checkSplash(2000, 1960, 6);
        // The splash made on one call survives 33 more empty calls and is gone on the 35th.
        for (int i = 0; i < 33; i++) lake.checkSplash(0, 0, 0);
        assertEquals(1, splashes.size());
        lake.checkSplash(0, 0, 0);
        assertEquals(0, splashes.size());
        for (int i = 0; i < 30; i++) lake.checkSplash(2000, 1960, 6);
        // Thirty qualifying calls leave 24 splashes, so not every such call adds one.
        assertEquals(24, splashes.size());
    }

    @Test
    void mountainFlashesNearItsSummitAndFadesAway() {
        Mountain mountain = new Mountain(5000, 1400);
        // 90 right and 110 below the summit still counts as close and sets the flash to 10; a
        // farther point lets it fall by one per call.
        mountain.checkCollision(5090, 1510);
        assertEquals(10, (int) JobsTest.field(mountain, "flash"));
        mountain.checkCollision(5100, 1400);
        assertEquals(9, (int) JobsTest.field(mountain, "flash"));
    }

    @Test
    void treesSwayNearThePlaneAndNotPast2500() {
        Tree tree = new Tree(1000, 2000);
        // 2600 along from the tree is past the 2500 reach.
        tree.updateSway(3600, 2000);
        assertEquals(0.0, (double) JobsTest.field(tree, "sway"));
        tree.updateSway(1000, 1900);
        assertNotEquals(0.0, (double) JobsTest.field(tree, "sway"));
    }
}
