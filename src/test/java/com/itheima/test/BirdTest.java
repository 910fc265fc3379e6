/*
 * Checks bird steering against the shared player position set by the static reportPlayerPosition,
 * and the height and sky limits applied in update.
 */
package com.itheima.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BirdTest {

    @Test
    void birdsFleeThePlayerButTheStrikeButtonsBirdKeepsItsCourse() {
        Bird.reportPlayerPosition(0, 1000);
        Bird spawnedClose = new Bird(30, 1040);
        // A bird spawned 30 right of and 40 below the player starts moving away on both axes.
        assertTrue(spawnedClose.speedX >= 1.2 && spawnedClose.speedX <= 2.04, "speedX " + spawnedClose.speedX);
        assertEquals(0.88, spawnedClose.speedY, 1e-9);

        Bird approaching = new Bird(210, 1000);
        approaching.speedX = -1;
        approaching.speedY = 0;
        approaching.update();
        // A slow bird 210 ahead and closing is pushed back by 0.4 per update.
        assertEquals(-1 + 0.5 * 0.8, approaching.speedX, 1e-9);

        Bird strike = new Bird(210, 1000);
        // A bird this fast, as the strike button sends, keeps its speed and moves the full 15 in
        // one update.
        strike.speedX = -15;
        strike.speedY = -2;
        strike.update();
        assertEquals(-15, strike.speedX);
        assertEquals(195, strike.x, 1e-9);
    }

    @Test
    void birdsStayWithin120OfTheirSpawnHeightAndInsideTheSky() {
        Bird.reportPlayerPosition(-1e9, -1e9);
        Bird bird = new Bird(0, 1000);
        bird.speedY = 150;
        bird.update();
        // A 150 step from the 1000 spawn height stops at the 1120 limit and reverses.
        assertEquals(1120, bird.y, 1e-9);
        assertEquals(-150, bird.speedY);

        Bird high = new Bird(0, 60);
        high.speedY = -50;
        high.update();
        // Near the top, 60 − 50 is held at 20 and the climb reverses.
        assertEquals(20, high.y, 1e-9);
        assertEquals(50, high.speedY);
    }
}
