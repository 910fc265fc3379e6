/*
 * Drives the whole game through Game, one test per feature, reading private state and sampled
 * pixels to check what the player would see. Every Game is recorded with track so the AfterEach
 * hook disposes its windows even when an assertion fails, leaving no frame or modal dialog behind
 * for the next test. Time-based rules are tested by backdating the panel's stored start times
 * instead of waiting, and random events by fixing nextDouble with rolls.
 */
package com.itheima.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** One test a job of ../shared/JOBS.md, through the real panel as main joins it. */
class JobsTest {
    /**
     * Games opened by the current test; JUnit makes a new instance per test, so this list starts
     * empty each time.
     */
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
        // main builds its own frame, so the window is found afterwards by its title among the
        // visible frames.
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
        // Waits until 50 ms past the 5 s loading time rather than backdating, so main's real clock
        // is tested.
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
    void job02_numberKeyStartsAFlightOnThatMapsFirstRunway() {
        Game game = track(Game.atMapSelection());
        game.rolls(0.99); // the weather roll's last band
        game.key(KeyEvent.VK_0);
        assertEquals(9, ((GameMap) game.get("currentMap")).getMapId());
        Runway runway = game.first(Runway.class);
        // The plane starts 100 along and 100 above the first runway, at speed 6 and 2000 RPM.
        assertEquals(runway.getX() + 100, game.plane().getX());
        assertEquals(runway.getY() - 100, game.plane().getY());
        assertEquals(6.0, game.plane().getSpeed());
        assertEquals(2000, (int) game.get("engineRPM"));
        assertEquals(WeatherType.SNOW, game.get("weatherType"));
        List<A320Plane> ai = game.get("aiPlanes");
        assertFalse(ai.isEmpty());
        for (A320Plane a : ai) {
            // Each parked A320 sits 10 above that runway's y and between its ends.
            assertEquals(runway.getY() - 10, a.getY());
            assertTrue(a.getX() > runway.getX() && a.getX() < runway.getX() + Runway.LENGTH);
        }
        assertTrue(((TowerDialog) game.get("towerDialog")).isVisible());
        assertEquals(9, (int) game.get("currentMapIndex"));
    }

    @Test
    void job03_towerDialogClosesOnEnterEscOrAClickAndSwallowsOtherKeys() {
        Game game = track(Game.atMapSelection());
        TowerDialog tower = game.get("towerDialog");
        // While the tower dialog is up, map, pitch and plane-switch keys must all be swallowed.
        game.key(KeyEvent.VK_3);
        game.key(KeyEvent.VK_W);
        game.key(KeyEvent.VK_V);
        assertTrue(tower.isVisible());
        assertFalse((Boolean) game.get("upPressed"));
        assertTrue(game.plane() instanceof CessnaPlane);

        // Esc only closes the dialog here; it does not leave the flight.
        game.key(KeyEvent.VK_ESCAPE);
        assertFalse(tower.isVisible());
        assertFalse((Boolean) game.get("isMapSelection"));

        game.key(KeyEvent.VK_ESCAPE);
        game.key(KeyEvent.VK_3);
        game.click(1124, 760); // on the exit button, yet it only closes the dialog
        assertFalse(tower.isVisible());
        assertFalse((Boolean) game.get("isMapSelection"));
    }

    @Test
    void job04_heldKeysPitchAndBankThePlane() {
        Game game = track(Game.flying(0));
        Plane plane = game.plane();
        game.key(KeyEvent.VK_W);
        game.tick(10);
        game.release(KeyEvent.VK_W);
        // Ten held ticks give -16 degrees, 1.6 degrees of nose-up pitch per tick.
        assertEquals(Math.toRadians(-16), plane.getDirection(), 1e-9);
        double y = plane.getY();
        // Released, the pitch holds and the plane keeps climbing, its y falling.
        game.tick(1);
        assertEquals(Math.toRadians(-16), plane.getDirection(), 1e-9);
        assertTrue(plane.getY() < y);

        game.key(KeyEvent.VK_DOWN);
        game.tick(10);
        game.release(KeyEvent.VK_DOWN);
        // Ten ticks of Down undo the same 16 degrees.
        assertEquals(0, plane.getDirection(), 1e-9);

        game.key(KeyEvent.VK_D);
        game.tick(10);
        assertTrue(plane.getLoadFactor() > 1.0);

        // At y 1600 the camera sits at 1200 and the horizon on the view's bottom edge.
        game.place(plane.getX(), 1600.5, 28);
        // The paint only has to finish without throwing at that camera edge.
        game.paint();
    }

    @Test
    void job05_throttleKeysAndWheelSetRpmAndAnOverRevCanStopTheEngine() throws Exception {
        Game game = track(Game.flying(0));
        game.key(KeyEvent.VK_SHIFT);
        // Shift adds 100; Control and numpad minus together take 200; a wheel notch up adds 100
        // and a notch down removes it.
        assertEquals(2100, (int) game.get("engineRPM"));
        game.key(KeyEvent.VK_CONTROL);
        game.key(KeyEvent.VK_SUBTRACT);
        assertEquals(1900, (int) game.get("engineRPM"));
        game.wheel(-1);
        assertEquals(2000, (int) game.get("engineRPM"));
        game.wheel(1);
        assertEquals(1900, (int) game.get("engineRPM"));

        game.set("engineRPM", 6000);
        // At 6000 RPM, 200 frames settle the Cessna near speed 84, within 3.
        game.tick(200);
        assertEquals(84, game.plane().getSpeed(), 3);

        game.rolls(0.0);
        game.set("engineRPM", 4900);
        game.keyLater(KeyEvent.VK_SHIFT); // reaches 5000, not above it
        game.rolls(0.12);
        game.keyLater(KeyEvent.VK_SHIFT); // above 5000, but the roll misses the 12%
        assertFalse((Boolean) game.get("engineFailed"));

        game.rolls(0.0);
        game.keyLater(KeyEvent.VK_SHIFT);
        // The third Shift, with the roll at 0, fails the engine and opens its message box, which
        // press dismisses.
        game.press("发动机故障", null);
        assertTrue((Boolean) game.get("engineFailed"));
        // One frame after the failure the RPM is zero and smoke particles appear.
        game.tick(1);
        assertEquals(0, (int) game.get("engineRPM"));
        assertFalse(((List<?>) game.get("smokeParticles")).isEmpty());
    }

    @Test
    void job06_gearToggleAndSpeedBrakeThatBrakesOnlyOnTheRunwayWithoutW() {
        Game game = track(Game.flying(0));
        Plane plane = game.plane();
        game.key(KeyEvent.VK_G);
        assertFalse(plane.isLandingGearDown());
        game.key(KeyEvent.VK_G);
        assertTrue(plane.isLandingGearDown());
        game.key(KeyEvent.VK_B);
        assertTrue(plane.isSpeedBrakeDeployed());
        // With no throttle, only drag and braking change the speed.
        game.set("engineRPM", 0);
        Runway runway = game.first(Runway.class);

        game.place(runway.getX() + 2000, 2000, 9);
        game.tick(1);
        // On the runway the speed brake takes 9 below 8.2 in one frame.
        assertTrue(plane.getSpeed() < 8.2, "braking on the runway: " + plane.getSpeed());

        game.place(runway.getX() + 2000, 2000, 9);
        // Holding W keeps the brake off, so the speed stays above 8.4.
        game.key(KeyEvent.VK_W);
        game.tick(1);
        game.release(KeyEvent.VK_W);
        assertTrue(plane.getSpeed() > 8.4, "W held: " + plane.getSpeed());

        // At y 1500 the plane is airborne and the brake does nothing.
        game.place(runway.getX() + 2000, 1500, 9);
        game.tick(1);
        assertTrue(plane.getSpeed() > 8.4, "in the air: " + plane.getSpeed());
    }

    @Test
    void job07_autopilotHoldsY1500AndClimbsToward1180OnAContrailConflict() {
        Game game = track(Game.flying(0));
        // The autopilot state is read from the HUD pixels as well as from the field.
        assertFalse(autopilotLineIsGreen(game));
        game.key(KeyEvent.VK_F);
        assertTrue((Boolean) game.get("isAutoPilot"));
        assertTrue(autopilotLineIsGreen(game));

        game.place(40000, 1500, 28);
        game.tick(1);
        // Level at 1500, the hold target, the autopilot leaves pitch at 0.
        assertEquals(0, game.plane().getDirection(), 1e-3);

        CessnaPlane plane = (CessnaPlane) game.plane();
        List<A320Plane> ai = game.get("aiPlanes");
        // Points 10 behind the player on both the player's and the first A320's trail create a
        // contrail conflict, which must pitch the nose up past -0.5 degrees toward y 1180.
        Game.onEdt(() -> {
            plane.contrails.add(new ContrailParticle(39990, 1500));
            ai.get(0).contrails.add(new ContrailParticle(39990, 1500));
            return null;
        });
        game.tick(1);
        assertTrue(plane.getDirection() < Math.toRadians(-0.5), "pitch " + plane.getDirection());
    }

    private static boolean autopilotLineIsGreen(Game game) {
        BufferedImage image = game.paint();
        // True as soon as any pixel in the 134 × 16 box where the autopilot line is drawn reads as
        // strong green.
        for (int x = 196; x < 330; x++) {
            for (int y = 182; y < 198; y++) {
                Color c = new Color(image.getRGB(x, y));
                if (c.getGreen() > 200 && c.getRed() < 150 && c.getBlue() < 190) return true;
            }
        }
        return false;
    }

    @Test
    void job08_minimapAndHelpOverlayToggle() {
        Game game = track(Game.flying(0));
        // Baseline pixels are sampled before either overlay is turned on.
        int sky = game.paint().getRGB(800, 300);
        int centre = game.paint().getRGB(400, 500);
        game.key(KeyEvent.VK_M);
        assertTrue((Boolean) game.get("showMiniMap"));
        assertNotEquals(sky, game.paint().getRGB(800, 300));
        // An A320 halfway along the map shows as an orange dot 190 pixels into the minimap (x 730).
        List<A320Plane> ai = game.get("aiPlanes");
        Game.onEdt(() -> ai.add(new A320Plane(500000, 1500, 0)));
        assertEquals(Color.ORANGE.getRGB(), game.paint().getRGB(920, 21));
        game.key(KeyEvent.VK_H);
        assertTrue((Boolean) game.get("showHelpOverlay"));
        assertNotEquals(centre, game.paint().getRGB(400, 500));
        game.key(KeyEvent.VK_M);
        game.key(KeyEvent.VK_H);
        assertFalse((Boolean) game.get("showMiniMap"));
        assertFalse((Boolean) game.get("showHelpOverlay"));
    }

    @Test
    void job09_vSwitchesPlaneKeepingPositionPitchAndSpeed() {
        Game game = track(Game.flying(0));
        Game.onEdt(() -> {
            // A distinct pitch and speed show that V carries them over to the new plane.
            game.plane().setDirection(-0.2);
            game.plane().setSpeed(33);
            return null;
        });
        Plane cessna = game.plane();
        game.key(KeyEvent.VK_V);
        Plane boeing = game.plane();
        assertTrue(boeing instanceof Boeing777);
        assertEquals("Boeing777", game.get("currentPlaneType"));
        // Each switch also resets the RPM to that plane's own value: 32000 for the Boeing, 2400
        // back on the Cessna.
        assertEquals(32000, (int) game.get("engineRPM"));
        assertEquals(cessna.getX(), boeing.getX());
        assertEquals(cessna.getY(), boeing.getY());
        assertEquals(-0.2, boeing.getDirection(), 1e-12);
        assertEquals(33, boeing.getSpeed());
        game.key(KeyEvent.VK_V);
        assertTrue(game.plane() instanceof CessnaPlane);
        assertEquals(2400, (int) game.get("engineRPM"));
    }

    @Test
    void job10_tStepsThroughTheSevenWeathersWithTheirEffects() {
        Game game = track(Game.flying(0));
        WeatherType[] all = WeatherType.values();
        // Starting from CLEAR, each T advances one step in enum order, and the seventh press wraps
        // back to CLEAR.
        for (int i = 1; i <= all.length; i++) {
            game.key(KeyEvent.VK_T);
            assertEquals(all[i % all.length], game.get("weatherType"));
            game.paint();
        }
        game.key(KeyEvent.VK_T); // PARTLY_CLOUDY
        game.key(KeyEvent.VK_T);
        // Rain carries 110 drops and the heavier weather after it 260.
        assertEquals(110, ((List<?>) game.get("rainDrops")).size());
        game.key(KeyEvent.VK_T);
        assertEquals(260, ((List<?>) game.get("rainDrops")).size());
        // With every roll at 0, the next frame must set a lightning flash.
        game.rolls(0.0);
        game.tick(1);
        assertTrue((int) game.get("lightningFlash") > 0);
        game.key(KeyEvent.VK_T);
        // Fog brings 165 particles and clears the rain.
        assertEquals(165, ((List<?>) game.get("fogParticles")).size());
        assertEquals(0, ((List<?>) game.get("rainDrops")).size());
        game.key(KeyEvent.VK_T);
        assertEquals(WeatherType.CROSSWIND, game.get("weatherType"));

        // With no throttle and no speed only the wind moves the plane, and not on a runway.
        game.set("engineRPM", 0);
        // Off a runway the crosswind moves a stopped plane by over 0.2 in one frame.
        game.place(20000, 1500, 0);
        game.tick(1);
        assertTrue(Math.abs(game.plane().getY() - 1500) > 0.2);
        Runway runway = game.first(Runway.class);
        game.place(runway.getX() + 2000, 1990, 0);
        game.tick(1);
        // On the runway at y 1990 the same wind leaves the height unchanged.
        assertEquals(1990, game.plane().getY(), 1e-9);
        game.key(KeyEvent.VK_T);
        // The last weather, snow, brings 190 particles.
        assertEquals(190, ((List<?>) game.get("snowParticles")).size());
    }

    @Test
    void job11_escOrTheExitButtonReturnsToMapSelection() {
        Game game = track(Game.flying(0));
        game.key(KeyEvent.VK_ESCAPE);
        assertTrue((Boolean) game.get("isMapSelection"));
        game.fly(0);
        game.click(1124, 740); // the exit button's top edge, just below the bird button
        assertTrue((Boolean) game.get("isMapSelection"));
        // Leaving the flight also clears the birds.
        assertTrue(((List<?>) game.get("birds")).isEmpty());
    }

    @Test
    void job12_aSlowTouchOnTheRunwayStartHoldsThePlane() {
        Game game = track(Game.flying(0));
        Runway runway = game.first(Runway.class);
        game.place(runway.getX() + 300, 1990, 5);
        // Three frames at speed 5 on the runway leave x unchanged and cause no crash.
        game.tick(3);
        assertEquals(runway.getX() + 300, game.plane().getX());
        assertFalse((Boolean) game.get("isExploding"));
    }

    @Test
    void job13_crashShowsGameOverDialogAndRestartIsACessnaAgain() throws Exception {
        Game game = track(Game.flying(0));
        game.key(KeyEvent.VK_V);
        assertTrue(game.plane() instanceof Boeing777);
        // Touching the ground at 40 in the Boeing is enough to explode.
        game.place(game.plane().getX(), 1990, 40);
        game.tick(1);
        assertTrue((Boolean) game.get("isExploding"));

        game.press("游戏结束", "重新起飞");
        ((Timer) game.get("timer")).stop();
        // The timer is halted again after restarting, so the following asserts and the Shift press
        // see no background frames.
        assertFalse((Boolean) game.get("isExploding"));
        assertTrue(game.plane() instanceof CessnaPlane);
        assertEquals("Cessna", game.get("currentPlaneType"));
        assertEquals(0, ((GameMap) game.get("currentMap")).getMapId());
        // A restart resets the throttle: one Shift gives 2100, as in a new flight.
        game.key(KeyEvent.VK_SHIFT);
        assertEquals(2100, (int) game.get("engineRPM"));
    }

    @Test
    void job14_stallPullUpAndExtremeStallWarnings() {
        Game game = track(Game.flying(0));
        game.place(40000, 1500, 5);
        // Speed 5 at y 1500 stalls within five frames and marks the flight as having stalled.
        game.tick(5);
        assertTrue(game.plane().getStallSeverity() > 0.08);
        assertTrue((Boolean) game.get("stallEncounteredThisFlight"));
        Color border = new Color(game.paint().getRGB(375, 320)); // the banner's red left edge
        assertTrue(border.getRed() > border.getBlue() + 50, "stall banner " + border);

        game.fly(0);
        game.place(40000, 1000, 30);
        Game.onEdt(() -> {
            // A 40-degree nose-down dive at y 1000 and speed 30 must raise the pull-up warning.
            game.plane().setDirection(Math.toRadians(40));
            return null;
        });
        game.tick(1);
        assertTrue((Boolean) game.get("showPullUpWarning"));

        game.fly(0);
        game.place(40000, 1500, 30);
        Game.onEdt(() -> {
            // A 76-degree nose-up pitch trips the extreme stall, which fails the engine and throws
            // the nose to about 84 degrees down.
            game.plane().setDirection(Math.toRadians(-76));
            return null;
        });
        game.tick(1);
        assertTrue((Boolean) game.get("extremeStallActive"));
        assertTrue((Boolean) game.get("engineFailed"));
        assertEquals(84, Math.toDegrees(game.plane().getDirection()), 1);
    }

    @Test
    void job15_parkedA320sTakeOff100sAfterThePlayer() {
        Game game = track(Game.flying(0));
        List<A320Plane> ai = game.get("aiPlanes");
        double parkedX = ai.get(0).getX();
        game.tick(5);
        // Right after takeoff the parked A320s stay put.
        assertEquals(parkedX, ai.get(0).getX());

        // Backdating the player's takeoff by 99 s keeps them parked; 101 s releases them and
        // clears the pending flag.
        game.set("playerTakeoffNanoTime", System.nanoTime() - 99_000_000_000L);
        game.tick(5);
        assertEquals(parkedX, ai.get(0).getX());
        game.set("playerTakeoffNanoTime", System.nanoTime() - 101_000_000_000L);
        game.tick(5);
        assertFalse((Boolean) game.get("aiTakeoffPending"));
        assertTrue(ai.get(0).getX() > parkedX);
    }

    @Test
    void job16_birdsComeFromOutsideTheView30sAfterTakeoffAndAHitEndsTheFlight() {
        Game game = track(Game.flying(0));
        game.place(40000, 1500, 28);
        List<Bird> birds = game.get("birds");
        // 29 s after takeoff no bird has appeared; 31 s brings exactly one.
        game.set("playerTakeoffNanoTime", System.nanoTime() - 29_000_000_000L);
        game.tick(1);
        assertTrue(birds.isEmpty());
        game.set("playerTakeoffNanoTime", System.nanoTime() - 31_000_000_000L);
        game.tick(1);
        assertEquals(1, birds.size());
        // More than 600 from the plane, half the 1200-wide view, so the bird enters from off
        // screen.
        assertTrue(Math.abs(birds.get(0).x - game.plane().getX()) > 600);

        // A bird 2 ahead at the plane's height is a strike: crash and engine failure on the next
        // frame.
        Game.onEdt(() -> birds.add(new Bird(game.plane().getX() + 2, game.plane().getY())));
        game.tick(1);
        assertTrue((Boolean) game.get("isExploding"));
        assertTrue((Boolean) game.get("engineFailed"));
    }

    @Test
    void job17_birdButtonSendsABirdThenStopsTheEngineAndCrashes() throws Exception {
        Game game = track(Game.flying(0));
        // (1120, 710) is the bird button; its bird appears 300 ahead of the plane.
        game.click(1120, 710);
        List<Bird> birds = game.get("birds");
        assertEquals(1, birds.size());
        assertEquals(game.plane().getX() + 300, birds.get(0).x, 1e-9);

        // No frame is ticked, so the engine stop and crash come from real time passing within 400
        // ms, not from the stopped frame timer.
        Thread.sleep(400);
        assertTrue((Boolean) game.get("engineFailed"));
        assertTrue((Boolean) game.get("isExploding"));
        assertTrue((Boolean) game.get("showBirdStrikeWarning"));
        // The crash leaves the game-over dialog open, so it is dismissed before the windows close.
        game.press("游戏结束", "重新起飞");
    }

    @Test
    void job18_crossingEitherMapEdgeMovesThePlaneIntoAnotherMapsSky() {
        Game game = track(Game.flying(0));
        // One x just left of 0 and one just right of the 1,000,000-wide map.
        for (double edgeX : new double[] {-5, 1_000_005}) {
            GameMap before = game.get("currentMap");
            Game.onEdt(() -> {
                game.plane().setX(edgeX);
                return null;
            });
            game.tick(1);
            assertNotSame(before, game.get("currentMap"));
            double altitude = 2000 - game.plane().getY();
            // Altitude counts up from the ground at y 2000; the new sky puts the plane 900 to 1100
            // above it.
            assertTrue(altitude >= 900 && altitude <= 1100, "altitude " + altitude);
            // Fifty more frames confirm the handover does not end in a crash.
            game.tick(50);
            assertFalse((Boolean) game.get("isExploding"));
        }
    }

    @Test
    void job19_groundObjectsReactToThePlaneEachTick() {
        // Map 3 holds a lake, a mountain, a tree and a runway, so all four reactions can be
        // checked in one flight.
        Game game = track(Game.flying(3));
        Lake lake = game.first(Lake.class);
        // 500 into the lake at y 1960 and speed 6 meets the splash conditions.
        game.place(lake.getX() + 500, 1960, 6);
        game.tick(1);
        assertFalse(((List<?>) field(lake, "splashes")).isEmpty());

        Mountain mountain = game.first(Mountain.class);
        // 70 right of the summit at its own height sets the full flash of 10.
        game.place(mountain.getX() + 70, mountain.getY(), 28);
        game.tick(1);
        assertEquals(10, (int) field(mountain, "flash"));

        Tree tree = game.first(Tree.class);
        // 100 past the tree at y 1900 starts its sway.
        game.place(tree.getX() + 100, 1900, 28);
        game.tick(1);
        assertNotEquals(0.0, (double) field(tree, "sway"));

        Runway runway = game.first(Runway.class);
        // Low and fast over the runway, the grass must start swaying within one frame.
        game.place(runway.getX() + 2000, 1950, 9);
        game.tick(1);
        assertNotEquals(0.0, (double) field(runway, "grassSway"));
    }

    /**
     * Shared by the other test classes; only the owner's own runtime class is searched, and any
     * reflection error becomes a test failure.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
