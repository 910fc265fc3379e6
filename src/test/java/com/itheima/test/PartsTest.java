/*
 * Tests smaller parts: TowerDialog's index clamp, the weather picked for each new flight from an
 * injected roll, particle lifetimes, debris bouncing and the GameArt colour and hash helpers.
 * Private fields are read through JobsTest.field. The weather test wraps its Game in try/finally
 * so the window closes even when an assertion fails.
 */
package com.itheima.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** TowerDialog, the weather roll, the particles and GameArt. */
class PartsTest {

    @Test
    void towerDialogClampsItsIndexToTheTenMessages() {
        TowerDialog tower = new TowerDialog();
        // 42 clamps to 9, the last of ten messages, and -3 later clamps to 0.
        tower.showDialog(42);
        assertEquals(9, (int) JobsTest.field(tower, "mapIndex"));
        // Drawing after a clamp must work with the top index.
        tower.draw(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB).createGraphics());
        tower.showDialog(-3);
        assertEquals(0, (int) JobsTest.field(tower, "mapIndex"));
    }

    @Test
    void eachNewFlightRollsTheWeatherInItsBands() {
        Game game = Game.atMapSelection();
        try {
            // Each roll must pick the WeatherType at the same position in values(). 0.2199 and
            // 0.22 lie on either side of the first band edge.
            double[] rolls = {0.2199, 0.22, 0.38, 0.54, 0.64, 0.77, 0.89};
            for (int i = 0; i < rolls.length; i++) {
                // Sets the next random value before key 1 starts a flight, so the roll decides the
                // weather.
                game.rolls(rolls[i]);
                game.key(KeyEvent.VK_1);
                assertEquals(WeatherType.values()[i], game.get("weatherType"), "roll " + rolls[i]);
                assertEquals(WeatherType.values()[i].getWind(), (double) game.get("windStrength"));
                // Enter and Escape leave the flight before the next roll.
                game.key(KeyEvent.VK_ENTER);
                game.key(KeyEvent.VK_ESCAPE);
            }
        } finally {
            game.close();
        }
    }

    @Test
    void particlesLiveOutTheirLives() {
        ContrailParticle contrail = new ContrailParticle(0, 0);
        // Alive after 69 updates and dead after the 70th, so a contrail lives exactly 70 updates.
        for (int i = 0; i < 69; i++) contrail.update();
        assertTrue(contrail.isAlive());
        contrail.update();
        assertTrue(!contrail.isAlive());

        SmokeParticle smoke = new SmokeParticle(0, 0);
        ExplosionParticle blast = new ExplosionParticle(0, 0);
        // Smoke and blast particles both outlive 25 updates and are dead by 80.
        for (int i = 0; i < 25; i++) {
            smoke.update();
            blast.update();
        }
        assertTrue(smoke.isAlive() && blast.isAlive());
        for (int i = 0; i < 55; i++) {
            smoke.update();
            blast.update();
        }
        assertTrue(!smoke.isAlive() && !blast.isAlive());
    }

    @Test
    void debrisBouncesOffTheGroundLosingSpeedThenSettles() {
        // Starts 8 above the ground line at 1998.
        CrashDebrisParticle debris = new CrashDebrisParticle(0, 1990, 1.0);
        boolean bounced = false;
        for (int i = 0; i < 300; i++) {
            double before = JobsTest.field(debris, "velocityY");
            debris.update();
            double y = JobsTest.field(debris, "y");
            assertTrue(y <= 1998, "below the ground: " + y);
            double after = JobsTest.field(debris, "velocityY");
            // A bounce is a frame that lands on 1998 while velocity plus gravity 0.38 is over 0.7.
            // It reverses and keeps 0.28 of that, so 2.0 becomes 2.38, then -0.6664.
            if (y == 1998 && before + 0.38 > 0.7) {
                assertEquals(-(before + 0.38) * 0.28, after, 1e-9);
                bounced = true;
            }
        }
        assertTrue(bounced);
        // After 300 frames the debris has come to rest.
        assertEquals(0.0, (double) JobsTest.field(debris, "velocityY"));
    }

    @Test
    void gameArtClampMixAlphaAndHash() {
        assertEquals(3, GameArt.clamp(5, 0, 3));
        assertEquals(0.0, GameArt.clamp(-1.5, 0.0, 1.0));
        // Halfway between (255,0,0) and (255,190,60) gives (255,95,30). Factors 2 and -1 clamp to
        // the end colours.
        assertEquals(new Color(255, 95, 30), GameArt.mix(Color.RED, new Color(255, 190, 60), 0.5));
        assertEquals(Color.BLUE, GameArt.mix(Color.RED, Color.BLUE, 2));
        assertEquals(Color.RED, GameArt.mix(Color.RED, Color.BLUE, -1));
        // Alpha mixes too: 0 and 255 meet at 128.
        assertEquals(128, GameArt.mix(new Color(0, 0, 0, 0), Color.BLACK, 0.5).getAlpha());
        // 0.62 × 255 = 158.1, which becomes 158. Values outside 0–1 clamp to 255 and 0.
        assertEquals(158, GameArt.alpha(0.62));
        assertEquals(255, GameArt.alpha(2));
        assertEquals(0, GameArt.alpha(-1));
        // Extreme seeds must still hash into [0,1) and give the same value every time.
        for (long seed : new long[] {0, 1, -1, Long.MAX_VALUE, Long.MIN_VALUE}) {
            double h = GameArt.hash01(seed);
            assertTrue(h >= 0 && h < 1);
            assertEquals(h, GameArt.hash01(seed));
        }
        assertNotEquals(GameArt.hash01(1), GameArt.hash01(2));
    }
}
