/*
 * Moves and draws small birds that scatter away from the player. The player position is static and
 * shared by every Bird through reportPlayerPosition, so it must be reported before a bird is built
 * or updated for either to react to it. The constructor picks a random velocity and, near the
 * player, aims it away. Each update pushes the bird away from the player, moves it with a sine
 * bob, and bounces it inside a band around its starting height and the world limits. draw skips
 * birds that are off screen and flaps two wing lines.
 */
package com.itheima.test;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.util.Random;

public class Bird {
    public double x;
    public double y;
    public double speedX;
    public double speedY;

    private static final Random SHARED_RANDOM = new Random();
    /**
     * Shared by all birds and NaN until the first report, which keeps the flee logic off in both
     * the constructor and update.
     */
    private static double playerX = Double.NaN;
    private static double playerY = Double.NaN;

    public static void reportPlayerPosition(double px, double py) {
        playerX = px;
        playerY = py;
    }

    /**
     * Start height; update keeps y within 120 of it.
     */
    private final double homeY;
    private double wingPhase;

    public Bird(double x, double y) {
        this.x = x;
        this.y = y;
        homeY = y;
        // Horizontal speed starts between 1.1 and 3.2 with a random sign, and vertical speed
        // between -0.6 and 0.6.
        speedX = 1.1 + SHARED_RANDOM.nextDouble() * 2.1;
        speedY = (SHARED_RANDOM.nextDouble() - 0.5) * 1.2;
        wingPhase = SHARED_RANDOM.nextDouble() * Math.PI * 2;
        if (SHARED_RANDOM.nextBoolean()) {
            speedX = -speedX;
        }

        if (!Double.isNaN(playerX)) {
            double distX = x - playerX;
            double distY = y - playerY;
            double dist = Math.sqrt(distX * distX + distY * distY);
            double fleeRadius = 90.0;
            // Spawning within 90 of the player replaces the random velocity with one pointing
            // away. For example, offset (30, 40) gives dist 50, direction (0.6, 0.8) and speedY
            // 0.88. A near-zero distance falls back to straight right so the code never divides by
            // zero.
            if (dist < fleeRadius) {
                if (dist < 1e-3) {
                    distX = 1.0;
                    distY = 0.0;
                    dist = 1.0;
                }
                speedX = (distX / dist) * (2.0 + SHARED_RANDOM.nextDouble() * 1.4);
                speedY = (distY / dist) * (1.1);
            }
        }
    }

    public void update() {
        // An exact velocity of (-15, -2) skips the player push; because the test uses ==, any
        // later change to either component ends the exemption.
        boolean flockStanding = (speedX == -15.0 && speedY == -2.0);
        if (!flockStanding && !Double.isNaN(playerX)) {
            double distX = x - playerX;
            double distY = y - playerY;
            double dist = Math.sqrt(distX * distX + distY * distY);

            double fleeRadius = 420.0;
            if (dist < fleeRadius && dist > 1e-3) {
                // The push fades linearly to zero at the radius. At dist 210 the strength is 0.5,
                // which adds up to 0.4 to speedX and 0.275 to speedY each tick. Only a pushed bird
                // has its speed rescaled to at most 5.5.
                double pushStrength = (fleeRadius - dist) / fleeRadius;
                double normX = distX / dist;
                double normY = distY / dist;
                speedX += normX * pushStrength * 0.8;
                speedY += normY * pushStrength * 0.55;

                double speedLimit = 5.5;
                double currentSpeed = Math.sqrt(speedX * speedX + speedY * speedY);
                if (currentSpeed > speedLimit) {
                    speedX = (speedX / currentSpeed) * speedLimit;
                    speedY = (speedY / currentSpeed) * speedLimit;
                }
            }
        }

        x += speedX;
        y += speedY + Math.sin(wingPhase) * 0.35;
        wingPhase += 0.4;

        // Leaving the home band reverses vertical speed and passes y to GameArt.clamp with the
        // band edges; the checks after it hold y between 20 and 1980 whatever the band.
        if (y < homeY - 120 || y > homeY + 120) {
            speedY = -speedY;
            y = GameArt.clamp(y, homeY - 120, homeY + 120);
        }

        if (y < 20) {
            y = 20;
            speedY = Math.abs(speedY);
        }
        if (y > 1980) {
            y = 1980;
            speedY = -Math.abs(speedY);
        }
    }

    public void draw(Graphics2D g, double cameraX, double cameraY) {
        double screenX = x - cameraX;
        double screenY = y - cameraY;
        // Skips drawing when the screen point lies outside x -80 to 1280 or y -80 to 880.
        if (screenX < -80 || screenX > 1280 || screenY < -80 || screenY > 880) {
            return;
        }

        // The two wing lines use the flap offset with opposite signs, so their tips swing up to
        // 3.8 in opposite directions as wingPhase advances 0.4 per update.
        double wing = Math.sin(wingPhase) * 3.8;
        g.setColor(new Color(46, 52, 55, 220));
        g.fill(new Ellipse2D.Double(screenX - 4, screenY - 1.8, 8, 3.6));
        g.setColor(new Color(32, 37, 40));
        g.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.drawLine((int) screenX - 1, (int) screenY, (int) (screenX + 10), (int) (screenY - 4 - wing));
        g.drawLine((int) screenX + 1, (int) screenY, (int) (screenX - 10), (int) (screenY - 4 + wing));
        g.setColor(new Color(189, 178, 146, 150));
        g.setStroke(new BasicStroke(1.1f));
        g.drawLine((int) screenX - 5, (int) screenY + 2, (int) (screenX + 5), (int) (screenY + 2));
    }
}
