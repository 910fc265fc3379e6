/*
 * Flies a computer-controlled airliner through a phase state machine and draws it with its
 * contrail. On construction, a start below y 1860 puts the plane on the ground in TAKEOFF; any
 * other start puts it in CRUISE. Each updateAI call picks a target pitch and speed for the current
 * phase, then eases direction and speed toward them within fixed per-call limits. move spends
 * those values to advance x and y, keeps y between 80 and 1976, and spawns, ages and trims
 * contrail particles. draw paints the contrail, then the body in a frame rotated by direction. y
 * grows downward, so negative angles point the nose up.
 */
package com.itheima.test;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class A320Plane {

    /**
     * GO_AROUND is the way out of a failed or finished approach and always hands control back to
     * CLIMB.
     */
    private enum Phase {
        TAKEOFF, CLIMB, CRUISE, DESCENT, APPROACH, GO_AROUND
    }

    private final Random random = new Random();
    /**
     * move appends, updates and prunes these particles, and draw reads them; move keeps at most
     * 180 of them.
     */
    public List<ContrailParticle> contrails = new ArrayList<>();

    private double x;
    private double y;
    private double direction;
    private double speed;
    /**
     * A negative value means no runway, and updateAI then treats the distance as infinite.
     */
    private double targetRunwayX = -1;
    /**
     * This is a target y value, not a height above ground, so a smaller number means higher; it
     * starts between 980 and 1310.
     */
    private double cruiseAltitude;

    private double bankAngle;
    private double enginePhase;
    private int contrailTick;
    private int aiTicks;
    private boolean landingGearDown;
    private Phase phase;

    /**
     * 构造函数初始化飞机位置、航向和基础状态。
     */

    public A320Plane(double startX, double startY, double facingAngle) {
        this.x = startX;
        this.y = startY;
        this.direction = GameArt.clamp(facingAngle, Math.toRadians(-18), Math.toRadians(18));
        // A start below y 1860 counts as on the ground: speed 0, gear down, and a fixed -5.5°
        // nose-up heading that replaces the clamped facingAngle.
        this.speed = startY > 1860 ? 0 : 228;
        this.cruiseAltitude = 980 + random.nextDouble() * 330;
        this.phase = startY > 1860 ? Phase.TAKEOFF : Phase.CRUISE;
        this.landingGearDown = phase == Phase.TAKEOFF;
        if (phase == Phase.TAKEOFF) {
            direction = Math.toRadians(-5.5);
        }
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    /**
     * setDirection 负责改变飞机航向或朝向，会直接影响飞行路径和画面方向感。
     */

    public void setDirection(double angle) {
        // This allows ±25°, wider than the -13°..12° that updateAI aims for, so the AI later eases
        // the heading back at no more than 0.16° per call.
        this.direction = GameArt.clamp(angle, Math.toRadians(-25), Math.toRadians(25));
    }

    public void setSpeed(double speed) {
        this.speed = GameArt.clamp(speed, 0, 400);
    }

    /**
     * During TAKEOFF the runway is only stored. Otherwise a runway ahead closer than 68000 starts
     * DESCENT and a farther one gives CRUISE; for example x 10000 and runway 50000 give a distance
     * of 40000 and so DESCENT. A runway behind leaves the phase unchanged.
     */
    public void setTargetRunway(double runwayX) {
        this.targetRunwayX = runwayX;
        if (phase == Phase.TAKEOFF) {
            return;
        }
        double distance = targetRunwayX - x;
        if (distance > 0) {
            phase = distance < 68000 ? Phase.DESCENT : Phase.CRUISE;
        }
    }

    public void updateAI() {
        aiTicks++;
        double distance = targetRunwayX < 0 ? Double.POSITIVE_INFINITY : targetRunwayX - x;
        double wantedPitch = Math.toRadians(-1.0);
        double wantedSpeed = 232;

        // This check runs before the switch, so in the same call a plane this low follows
        // GO_AROUND targets; it applies to TAKEOFF as well.
        if (y > 1972 && phase != Phase.APPROACH) {
            phase = Phase.GO_AROUND;
        }

        switch (phase) {
            case TAKEOFF:
                wantedPitch = Math.toRadians(-7.0);
                wantedSpeed = 78;
                // Once above y 1820 the takeoff is over and the gear comes up.
                if (y < 1820) {
                    phase = Phase.CLIMB;
                    landingGearDown = false;
                }
                break;
            case CLIMB:
                wantedPitch = altitudePitch(cruiseAltitude, Math.toRadians(7.0));
                wantedSpeed = 175;
                // A runway ahead within 50000 skips cruise and starts DESCENT directly; otherwise
                // the climb ends within 26 of the cruise level.
                if (targetRunwayX >= 0 && distance > 0 && distance < 50000) {
                    phase = Phase.DESCENT;
                } else if (Math.abs(y - cruiseAltitude) < 26) {
                    phase = Phase.CRUISE;
                }
                break;
            case CRUISE:
                wantedPitch = altitudePitch(cruiseAltitude, Math.toRadians(4.5));
                wantedSpeed = 235;
                landingGearDown = false;
                if (targetRunwayX >= 0) {
                    // A runway already passed is dropped, so cruise goes on with no target.
                    if (distance <= 0) {
                        targetRunwayX = -1;
                    } else if (distance < 68000) {
                        phase = Phase.DESCENT;
                    }
                }
                // Every 1800 ticks the cruise level drifts by up to ±45 and stays within
                // 930..1330.
                if (aiTicks % 1800 == 0) {
                    cruiseAltitude = GameArt.clamp(cruiseAltitude + (random.nextDouble() - 0.5) * 90, 930, 1330);
                }
                break;
            case DESCENT:
                if (distance <= 0) {
                    phase = Phase.GO_AROUND;
                    break;
                }
                // Speed falls off with distance: 23000 gives 72 + 100 = 172. The 228 cap holds
                // beyond 35880, and the 72 floor is reached at the runway.
                wantedSpeed = GameArt.clamp(72 + distance / 230.0, 72, 228);
                // The target height is 45 + distance * 0.055, capped 30 below the cruise height
                // (2000 - cruiseAltitude). At 6000 units that is 375, so the target y is 1625.
                wantedPitch = pitchToward(GameArt.GROUND_LEVEL - GameArt.clamp(45 + distance * 0.055, 45, GameArt.GROUND_LEVEL - cruiseAltitude - 30), Math.toRadians(7.5));
                // The gear comes down when the plane is low or within 7200 of the runway,
                // whichever happens first.
                if (y > 1840 || distance < 7200) {
                    landingGearDown = true;
                }
                if (distance < 6000) {
                    phase = Phase.APPROACH;
                }
                break;
            case APPROACH:
                if (distance < 0) {
                    phase = Phase.GO_AROUND;
                    break;
                }
                landingGearDown = true;
                wantedSpeed = 72;
                // The approach aims at a point 48 units above GROUND_LEVEL and allows up to 10° of
                // pitch.
                wantedPitch = pitchToward(GameArt.GROUND_LEVEL - 48.0, Math.toRadians(10.0));
                // Within 520 of the runway and below y 1895 counts as arrival: the runway is
                // cleared, a new cruise level between 980 and 1240 is drawn, and the plane climbs
                // away instead of stopping.
                if (distance < 520 && y > 1895) {
                    targetRunwayX = -1;
                    cruiseAltitude = 980 + random.nextDouble() * 260;
                    phase = Phase.GO_AROUND;
                }
                break;
            case GO_AROUND:
                wantedSpeed = 180;
                wantedPitch = Math.toRadians(-8.5);
                // The plane keeps a steep -8.5° climb until above y 1740, then retracts the gear
                // and rejoins the normal climb.
                if (y < 1740) {
                    landingGearDown = false;
                    phase = Phase.CLIMB;
                }
                break;
            default:
                break;
        }

        // The heading turns at most 0.16° per call. Speed rises by at most 0.35 and falls by at
        // most 0.45 per call, so going from 228 to 235 takes 20 calls.
        wantedPitch = GameArt.clamp(wantedPitch, Math.toRadians(-13), Math.toRadians(12));
        double maxTurn = Math.toRadians(0.16);
        direction += GameArt.clamp(wantedPitch - direction, -maxTurn, maxTurn);
        speed += GameArt.clamp(wantedSpeed - speed, -0.45, 0.35);
        // The bank eases by 2.5% per call toward a slow sine wobble of ±0.035 rad. draw uses it
        // only as a small extra tilt.
        bankAngle += (Math.sin(aiTicks * 0.011) * 0.035 - bankAngle) * 0.025;
    }

    /**
     * Within 18 of the target this returns a gentle -0.6° nose-up. Otherwise the size is
     * |error|·0.00018 rad, clamped between 1.2° and maxPitch, and it points the nose up when the
     * plane is below the target; an error of 200 gives 0.036 rad, about 2.06°.
     */
    private double altitudePitch(double targetAltitude, double maxPitch) {
        double altError = y - targetAltitude;
        if (Math.abs(altError) < 18) {
            return Math.toRadians(-0.6);
        }
        double pitch = GameArt.clamp(Math.abs(altError) * 0.00018, Math.toRadians(1.2), maxPitch);
        return altError > 0 ? -pitch : pitch;
    }

    private double pitchToward(double targetY, double maxPitch) {
        // The horizontal run to the runway is floored at 220, so the slope stays bounded near the
        // threshold instead of going vertical.
        double horizon = Math.max(220, Math.abs(targetRunwayX - x));
        double angle = Math.atan2(targetY - y, horizon);
        return GameArt.clamp(angle, -maxPitch, maxPitch);
    }

    public void move() {
        enginePhase += 0.22 + speed * 0.018;
        // Each call covers speed·0.04 units, about 9.1 at 228.
        x += Math.cos(direction) * speed * 0.04;
        y += Math.sin(direction) * speed * 0.04;

        // Reaching the floor pins y, sets a 5° nose-up heading and forces a go-around. The ceiling
        // at 80 only pins y and pitches slightly down.
        if (y > 1976) {
            y = 1976;
            direction = Math.toRadians(-5.0);
            phase = Phase.GO_AROUND;
        }
        if (y < 80) {
            y = 80;
            direction = Math.toRadians(2.0);
        }

        contrailTick++;
        // On every fourth call, while moving and above y 1890, a puff is placed 35 units behind
        // the plane along its heading.
        if (contrailTick % 4 == 0 && speed > 11 && y < 1890) {
            double backX = x - Math.cos(direction) * 35;
            double backY = y - Math.sin(direction) * 35;
            contrails.add(new ContrailParticle(backX, backY, new Color(255, 255, 255, 105)));
        }

        // Dead particles are removed through the iterator so the list can change while it is being
        // walked.
        Iterator<ContrailParticle> it = contrails.iterator();
        while (it.hasNext()) {
            ContrailParticle particle = it.next();
            particle.update();
            if (!particle.isAlive()) {
                it.remove();
            }
        }
        // The oldest particles sit at the front of the list, so clearing that range keeps the
        // newest 180.
        if (contrails.size() > 180) {
            contrails.subList(0, contrails.size() - 180).clear();
        }
    }

    /**
     * draw 是 Java2D 绘制入口，所有飞机可见细节最终都在这里落笔。
     */

    public void draw(Graphics2D g, int cameraX, int cameraY) {
        // The contrail is painted first so the body covers it, and it is painted even when the
        // plane itself is culled below.
        for (ContrailParticle particle : contrails) {
            particle.draw(g, cameraX, cameraY);
        }

        double sx = x - cameraX;
        double sy = y - cameraY;
        // The plane is skipped when it lies outside a screen-space window of -320..1520 by
        // -320..1120.
        if (sx < -320 || sx > 1520 || sy < -320 || sy > 1120) {
            return;
        }

        AffineTransform old = g.getTransform();
        g.translate(sx, sy);
        g.rotate(direction + bankAngle * 0.08);

        g.setColor(new Color(0, 0, 0, 34));
        g.fill(new Ellipse2D.Double(-31, 1, 69, 7));

        Path2D fuselage = new Path2D.Double();
        fuselage.moveTo(-22, -20);
        fuselage.curveTo(-6, -27, 16, -27, 30, -20);
        fuselage.lineTo(27, -16);
        fuselage.curveTo(9, -20, -7, -19, -24, -15);
        fuselage.closePath();
        g.setPaint(new GradientPaint(-20, -25, new Color(225, 230, 235), 27, -17, new Color(134, 144, 154)));
        g.fill(fuselage);
        g.setColor(new Color(64, 72, 81, 110));
        g.setStroke(new BasicStroke(0.9f));
        g.draw(fuselage);

        Path2D lowerFuselage = new Path2D.Double();
        lowerFuselage.moveTo(-39, -12);
        lowerFuselage.curveTo(-33, -20, -18, -24, 1, -24);
        lowerFuselage.curveTo(22, -24, 36, -21, 42, -17);
        lowerFuselage.curveTo(46, -14, 45, -9, 40, -7);
        lowerFuselage.curveTo(21, -3, -10, -4, -34, -7);
        lowerFuselage.curveTo(-40, -8, -41, -10, -39, -12);
        lowerFuselage.closePath();
        g.setPaint(new GradientPaint(0, -24, new Color(249, 251, 252), 0, -4, new Color(179, 187, 195)));
        g.fill(lowerFuselage);
        g.setColor(new Color(76, 86, 95, 155));
        g.setStroke(new BasicStroke(1.0f));
        g.draw(lowerFuselage);

        Path2D tail = new Path2D.Double();
        tail.moveTo(-39, -12);
        tail.curveTo(-43, -29, -41, -44, -36, -52);
        tail.lineTo(-24, -47);
        tail.curveTo(-26, -35, -21, -24, -14, -19);
        tail.closePath();
        g.setPaint(new GradientPaint(-40, -50, new Color(53, 107, 169), -18, -20, new Color(25, 55, 92)));
        g.fill(tail);
        g.setColor(new Color(18, 42, 70));
        g.draw(tail);

        g.setColor(new Color(225, 241, 250, 110));
        g.drawLine(-36, -45, -25, -41);

        Path2D wing = new Path2D.Double();
        wing.moveTo(-42, -10);
        wing.lineTo(-25, -17);
        wing.lineTo(-21, -13);
        wing.lineTo(-37, -6);
        wing.closePath();
        g.setColor(new Color(204, 212, 220));
        g.fill(wing);
        g.setColor(new Color(103, 114, 124, 120));
        g.draw(wing);

        Path2D canopy = new Path2D.Double();
        canopy.moveTo(-8, -18);
        canopy.curveTo(1, -20, 9, -18, 13, -14);
        canopy.lineTo(12, -8);
        canopy.curveTo(5, -5, -2, -6, -8, -10);
        canopy.closePath();
        g.setPaint(new GradientPaint(-7, -20, new Color(205, 212, 220), -7, -5, new Color(80, 89, 99)));
        g.fill(canopy);

        g.setColor(new Color(32, 38, 43));
        g.fill(new Ellipse2D.Double(8, -15, 7, 8));
        g.setColor(new Color(9, 12, 15));
        g.fill(new Ellipse2D.Double(11, -13, 3, 4));

        g.setColor(new Color(42, 82, 110));
        g.fillPolygon(new int[]{30, 39, 39, 29}, new int[]{-21, -19, -13, -13}, 4);
        g.setColor(new Color(153, 203, 225, 120));
        g.drawLine(33, -20, 38, -18);

        g.setColor(new Color(72, 101, 125));
        g.setStroke(new BasicStroke(1.8f));
        g.drawLine(-30, -17, 27, -18);
        g.setColor(new Color(216, 235, 245, 100));
        for (double px = -26; px < 25; px += 7) {
            g.fill(new Ellipse2D.Double(px, -17.8, 1.8, 1.8));
        }

        g.setColor(new Color(46, 98, 159));
        g.setStroke(new BasicStroke(3.3f));
        g.drawLine(-34, -9, 34, -10);
        g.setColor(new Color(56, 66, 74, 80));
        g.setStroke(new BasicStroke(0.8f));
        g.drawLine(6, -21, 6, -7);
        g.drawLine(-19, -22, -19, -6);

        // The nose gear sits at local x 29 and the main gear at -10.
        if (landingGearDown) {
            drawGear(g, 29, -10);
        }

        g.setColor(new Color(255, 72, 66, 220));
        g.fill(new Ellipse2D.Double(-43, -11, 2.4, 2.4));
        g.setColor(new Color(83, 255, 140, 220));
        g.fill(new Ellipse2D.Double(32, -25, 2.4, 2.4));

        // Only the transform is restored here. The paint and stroke set above stay on g after draw
        // returns.
        g.setTransform(old);
    }

    /**
     * Strut ends are cast to int for drawLine, and the wheels hang 8 and 9 units below the body
     * axis.
     */
    private void drawGear(Graphics2D g, double frontX, double mainX) {
        g.setColor(new Color(73, 78, 84));
        g.setStroke(new BasicStroke(2.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.drawLine((int) frontX, 0, (int) frontX, 8);
        g.drawLine((int) mainX, 0, (int) mainX, 9);
        g.setColor(new Color(27, 30, 33));
        g.fill(new Ellipse2D.Double(frontX - 3, 8, 6, 6));
        g.fill(new Ellipse2D.Double(mainX - 4, 9, 8, 8));
        g.setColor(new Color(145, 151, 158));
        g.drawArc((int) (mainX - 3), 10, 6, 4, 20, 105);
    }
}
