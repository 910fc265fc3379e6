/*
 * Builds all ten maps at 1,000,000 × 1,000,000 and checks per-map object counts, clearances around
 * runways and lakes, and that map building depends only on the id.
 */
package com.itheima.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GameMapTest {
    private static final int SIZE = 1_000_000;

    @Test
    void eachMapHasItsRunwaysAndLakes() {
        // Expected runway count for each map id 0 to 9, in order.
        int[] runways = {3, 3, 3, 3, 2, 3, 1, 3, 2, 3};
        for (int id = 0; id < 10; id++) {
            assertEquals(runways[id], of(new GameMap(id, SIZE, SIZE), Runway.class).size(), "map " + id);
        }
        assertEquals(3, of(new GameMap(3, SIZE, SIZE), Lake.class).size());
        assertEquals(2, of(new GameMap(8, SIZE, SIZE), Lake.class).size());
        assertEquals(1, of(new GameMap(9, SIZE, SIZE), Lake.class).size());
    }

    @Test
    void noMountainOrTreeNearARunwayAndNoTreeByALake() {
        for (int id = 0; id < 10; id++) {
            GameMap map = new GameMap(id, SIZE, SIZE);
            for (Runway r : of(map, Runway.class)) {
                for (Mountain m : of(map, Mountain.class)) {
                    // Mountains must stay clear from 1000 before a runway's x to 10000 after it.
                    assertFalse(m.getX() >= r.getX() - 1000 && m.getX() <= r.getX() + 10000, "mountain on map " + id);
                }
                for (Tree t : of(map, Tree.class)) {
                    // Trees get a slightly narrower band, 900 before to 9900 after.
                    assertFalse(t.getX() >= r.getX() - 900 && t.getX() <= r.getX() + 9900, "tree on map " + id);
                }
            }
            for (Lake l : of(map, Lake.class)) {
                for (Tree t : of(map, Tree.class)) {
                    // Trees also keep 120 clear of each lake's edges, width included.
                    assertFalse(t.getX() >= l.getX() - 120 && t.getX() <= l.getX() + l.getWidth() + 120, "tree in lake " + id);
                }
            }
        }
    }

    @Test
    void theSameIdBuildsTheSameMap() {
        // Two maps with id 5 must match object for object in class and position, so no run-to-run
        // randomness may reach map building.
        List<GroundObject> a = new GameMap(5, SIZE, SIZE).getObjects();
        List<GroundObject> b = new GameMap(5, SIZE, SIZE).getObjects();
        assertEquals(a.size(), b.size());
        for (int i = 0; i < a.size(); i++) {
            assertEquals(a.get(i).getClass(), b.get(i).getClass());
            assertEquals(a.get(i).getX(), b.get(i).getX());
            assertEquals(a.get(i).getY(), b.get(i).getY());
        }
    }

    /**
     * Keeps map order and the objects themselves, cast to the requested type.
     */
    private static <T> List<T> of(GameMap map, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (GroundObject obj : map.getObjects()) {
            if (type.isInstance(obj)) found.add(type.cast(obj));
        }
        return found;
    }
}
