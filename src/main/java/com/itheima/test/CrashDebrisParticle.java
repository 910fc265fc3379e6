/*
 * Simulates one shard of crash debris. The constructor launches it upward at a random angle, with
 * a speed scaled by crashSpeed. Each update call runs one frame of gravity, drag, rotation and
 * ground contact, and counts life down. draw renders a rotated, fading four-sided shard relative
 * to the camera, and isAlive reports whether the countdown is still running.
 */
package com.itheima.test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.Random;

public class CrashDebrisParticle {
    private static final Random RANDOM = new Random();

    private double x;
    private double y;
    private double velocityX;
    private double velocityY;
    private final double size;
    private final double spin;
    private double rotation;
    private final int maxLife;
    private int life;
    private final Color color;

    public CrashDebrisParticle(double x, double y, double crashSpeed) {
        this.x = x;
        this.y = y;

        // The angle lies between -0.9π and -0.1π, so its sine is negative and the shard always
        // starts moving up. For example, a random value of 0.5 gives -π/2, which is straight up.
        double angle = -Math.PI * (0.10 + RANDOM.nextDouble() * 0.80);
        // The speed is 3 to 12 times crashSpeed, so a crashSpeed of 2 gives 6 to 24 units per
        // frame.
        double speed = (3.0 + RANDOM.nextDouble() * 9.0) * crashSpeed;
        this.velocityX = Math.cos(angle) * speed + (RANDOM.nextDouble() - 0.5) * 4.0;
        this.velocityY = Math.sin(angle) * speed;
        this.size = 2.5 + RANDOM.nextDouble() * 7.0;
        this.spin = (RANDOM.nextDouble() - 0.5) * 0.42;
        this.rotation = RANDOM.nextDouble() * Math.PI;
        // The lifetime is 42 to 81 frames.
        this.maxLife = 42 + RANDOM.nextInt(40);
        this.life = maxLife;

        // The colour is a grey from 52 to 123, with green and blue raised slightly for a cool
        // steel tint.
        int base = 52 + RANDOM.nextInt(72);
        this.color = new Color(base, Math.min(255, base + 8), Math.min(255, base + 13));
    }

    public void update() {
        if (life > 0) life--;
        // Gravity adds 0.38 to the downward speed each frame, and horizontal drag removes 0.8% of
        // the sideways speed.
        velocityY += 0.38;
        velocityX *= 0.992;

        x += velocityX;
        y += velocityY;
        rotation += spin;

        // Bounce or settle just above the ground.
        double groundY = GameArt.GROUND_LEVEL - 2;
        if (y > groundY) {
            y = groundY;
            // A shard falling faster than 0.7 bounces back at 28% of its speed, so a speed of 5
            // becomes -1.4. A slower shard comes to rest on the ground and slides, keeping 86% of
            // its sideways speed each frame.
            if (velocityY > 0.7) {
                velocityY = -velocityY * 0.28;
                velocityX *= 0.72;
            } else {
                velocityY = 0;
                velocityX *= 0.86;
            }
        }
    }

    public boolean isAlive() {
        return life > 0;
    }

    public void draw(Graphics2D g, int cameraX, int cameraY) {
        double screenX = x - cameraX;
        double screenY = y - cameraY;
        // Shards more than 60 pixels outside the screen are not drawn.
        if (screenX < -60 || screenX > GameArt.SCREEN_WIDTH + 60
                || screenY < -60 || screenY > GameArt.SCREEN_HEIGHT + 60) {
            return;
        }

        // Opacity stays full until the last 14 frames, then falls linearly. At a life of 7 it is
        // 0.5, which is alpha 128.
        double fade = Math.min(1.0, life / 14.0);
        // The saved transform is restored at the end, so the translate and rotate calls do not
        // affect later drawing on g.
        AffineTransform old = g.getTransform();
        g.translate(screenX, screenY);
        g.rotate(rotation);

        // The outline is built around the origin, so the rotation spins the shard about its own
        // position.
        Path2D shard = new Path2D.Double();
        shard.moveTo(-size * 0.55, -size * 0.18);
        shard.lineTo(size * 0.58, -size * 0.10);
        shard.lineTo(size * 0.22, size * 0.42);
        shard.lineTo(-size * 0.38, size * 0.24);
        shard.closePath();

        g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), GameArt.alpha(fade)));
        g.fill(shard);
        g.setColor(new Color(218, 225, 231, GameArt.alpha(fade * 0.62)));
        g.draw(shard);

        g.setTransform(old);
    }
}
