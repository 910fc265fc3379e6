package com.itheima.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** One test a job of ../shared/JOBS.md, through the real panel as main joins it. */
class JobsTest {
    private final List<Game> games = new ArrayList<>();

    private Game track(Game game) {
        games.add(game);
        return game;
    }

    @AfterEach
    void closeWindows() {
        games.forEach(Game::close);
    }

    @Test
    void job01_mainShowsLoadingFor5sThenTenMapCards() throws Exception {
        CessnaFlightSimulator.main(new String[0]);
        JFrame frame = Game.onEdt(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isVisible() && "塞斯纳飞机驾驶模拟器".equals(f.getTitle())) return (JFrame) f;
            }
            throw new AssertionError("no game window");
        });
        Game game = track(Game.of(frame));
        assertEquals(1200, game.panel.getWidth());
        assertEquals(800, game.panel.getHeight());

        game.paint();
        assertTrue((Boolean) game.get("isLoading"));
        assertFalse((Boolean) game.get("isMapSelection"));

        long started = game.get("loadStartTime");
        Thread.sleep(Math.max(0, started + 5050 - System.currentTimeMillis()));
        game.paint();
        assertFalse((Boolean) game.get("isLoading"));
        assertTrue((Boolean) game.get("isMapSelection"));

        game.click(160, 200); // card 01
        assertFalse((Boolean) game.get("isMapSelection"));
        assertEquals(0, ((GameMap) game.get("currentMap")).getMapId());
        assertTrue(((TowerDialog) game.get("towerDialog")).isVisible());
    }

    @Test
    void job13_crashShowsGameOverDialogAndRestartIsACessnaAgain() throws Exception {
        Game game = track(Game.flying(0));
        game.key(KeyEvent.VK_V);
        assertTrue(game.plane() instanceof Boeing777);
        Game.onEdt(() -> {
            game.plane().setY(1990);
            game.plane().setSpeed(40);
            return null;
        });
        game.tick(1);
        assertTrue((Boolean) game.get("isExploding"));

        Game.press("游戏结束", "重新起飞");
        ((Timer) game.get("timer")).stop();
        assertFalse((Boolean) game.get("isExploding"));
        assertTrue(game.plane() instanceof CessnaPlane);
        assertEquals("Cessna", game.get("currentPlaneType"));
        assertEquals(0, ((GameMap) game.get("currentMap")).getMapId());
        game.key(KeyEvent.VK_SHIFT);
        assertEquals(2100, (int) game.get("engineRPM"));
    }

    @Test
    void job17_birdButtonSendsABirdThenStopsTheEngineAndCrashes() throws Exception {
        Game game = track(Game.flying(0));
        game.click(1120, 710);
        List<Bird> birds = game.get("birds");
        assertEquals(1, birds.size());
        assertEquals(game.plane().getX() + 300, birds.get(0).x, 1e-9);

        Thread.sleep(400);
        assertTrue((Boolean) game.get("engineFailed"));
        assertTrue((Boolean) game.get("isExploding"));
        assertTrue((Boolean) game.get("showBirdStrikeWarning"));
        Game.press("游戏结束", "重新起飞");
    }

    @Test
    void job18_crossingEitherMapEdgeMovesThePlaneIntoAnotherMapsSky() {
        Game game = track(Game.flying(0));
        for (double edgeX : new double[] {-5, 1_000_005}) {
            GameMap before = game.get("currentMap");
            Game.onEdt(() -> {
                game.plane().setX(edgeX);
                return null;
            });
            game.tick(1);
            assertNotSame(before, game.get("currentMap"));
            double altitude = 2000 - game.plane().getY();
            assertTrue(altitude >= 900 && altitude <= 1100, "altitude " + altitude);
            game.tick(50);
            assertFalse((Boolean) game.get("isExploding"));
        }
    }
}
