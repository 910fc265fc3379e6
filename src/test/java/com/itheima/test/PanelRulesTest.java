/*
 * Checks the panel's crash rules by building a Game, putting the player at a position and speed,
 * running frames, then reading the panel's isExploding flag and explosions list. assertCrash
 * starts a new flight on the current map and sets stallEncounteredThisFlight before each
 * placement, so every case begins from its own flight. Each test keeps its Game in one field so
 * that closeWindows can close it afterwards.
 */
package com.itheima.test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The panel's landing and crash rules that jobs 12 and 13 rest on. */
class PanelRulesTest {
    private Game game;

    @AfterEach
    void closeWindows() {
        game.close();
    }

    @Test
    void runwayStartCrashesFastOrStalledTouchesAndTheRestOfTheRunwayIsSafeUnlessStalled() {
        game = Game.flying(0);
        Runway runway = game.first(Runway.class);
        // Near the runway start, a touch at speed 12 crashes without a stall, and speed 5 crashes
        // only because the stall flag is set.
        assertCrash(runway.getX() + 300, 1990, 12, false);
        assertCrash(runway.getX() + 300, 1990, 5, true);
        // Far down the runway, speed 30 still crashes when a stall was recorded.
        assertCrash(runway.getX() + 3000, 2000, 30, true);

        // The same far touch without setting the flag runs 20 frames and never explodes.
        game.fly(0);
        game.place(runway.getX() + 3000, 2000, 30);
        game.tick(20);
        assertFalse((Boolean) game.get("isExploding"));
    }

    @Test
    void groundOffARunwayTreesSummitsLakesAndAiPlanesEachStartAnExplosion() {
        game = Game.flying(3);
        Runway runway = game.first(Runway.class);
        Tree tree = game.first(Tree.class);
        Mountain mountain = game.first(Mountain.class);
        Lake lake = game.first(Lake.class);
        assertCrash(runway.getX() - 500, 2000, 6, false);
        assertCrash(tree.getX(), 1975, 6, false);
        assertCrash(mountain.getX() + 40, mountain.getY() + 50, 6, false);
        assertCrash(lake.getX() + 1000, 1985, 6, false);

        game.fly(3);
        A320Plane ai = ((List<A320Plane>) game.get("aiPlanes")).get(0);
        // Places the player 30 right of and 30 above the first AI plane, so one frame is enough
        // for a crash.
        game.place(ai.getX() + 30, ai.getY() - 30, 6);
        game.tick(1);
        assertTrue((Boolean) game.get("isExploding"));
    }

    private void assertCrash(double x, double y, double speed, boolean stalledBefore) {
        // Uses the current map's id, so all cases within one test stay on the map that test
        // opened.
        game.fly(((GameMap) game.get("currentMap")).getMapId());
        game.set("stallEncounteredThisFlight", stalledBefore);
        game.place(x, y, speed);
        game.tick(1);
        // The message gives the coordinates, showing which case failed.
        assertTrue((Boolean) game.get("isExploding"), "at " + x + ", " + y);
        assertFalse(((List<?>) game.get("explosions")).isEmpty());
    }
}
