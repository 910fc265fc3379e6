/*
 * Adds a smoke trail to a smaller, slower plane: the constructor sets speed 4.0, and the overrides
 * return fixed constants. Each move call runs the base movement and then spawnContrails, which may
 * add a ContrailParticle behind the tail and then ages and prunes the whole list. draw paints the
 * trail first and then calls the base draw. drawBody paints the airframe in local coordinates from
 * back to front, so later shapes cover earlier ones and reuse any paint or stroke left by earlier
 * steps.
 */
package com.itheima.test;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CessnaPlane extends AbstractPlane {
    /**
     * move adds and ages these particles and draw paints them; an entry is removed in the same
     * move in which its life reaches zero.
     */
    public List<ContrailParticle> contrails = new ArrayList<>();
    /**
     * Counts move calls; only every third call may add a particle.
     */
    private int contrailTick = 0;

    public CessnaPlane(double x, double y) {
        super(x, y);
        this.speed = 4.0;
    }

    @Override
    protected double pitchRate() {
        return 1.6;
    }

    @Override
    protected double turnRate() {
        return 0.8;
    }

    @Override
    protected double bodyLength() {
        return 46;
    }

    @Override
    protected double stallSpeed() {
        return 26;
    }

    @Override
    public void move() {
        // The x before the base move is kept so spawnContrails can tell whether this step moved
        // the plane sideways.
        double prevX = getX();
        super.move();
        spawnContrails(prevX);
    }

    private void spawnContrails(double prevX) {
        contrailTick++;
        double heading = getDirection();
        // The spawn point sits 22 units behind the new position, opposite the heading; cos and sin
        // read getDirection as an angle in radians.
        double tailX = getX() - Math.cos(heading) * 22;
        double tailY = getY() - Math.sin(heading) * 22;
        // No particle is added when x changed by 0.001 or less, so vertical-only motion or
        // standing still leaves no new trail, while existing particles keep ageing below. While
        // moving, particles appear on ticks 3, 6, 9 and so on.
        if (contrailTick % 3 == 0 && Math.abs(getX() - prevX) > 0.001) {
            contrails.add(new ContrailParticle(tailX, tailY));
        }
        // Every particle is updated once per move, including one added just now. With a life of
        // 70, a particle added at tick t is removed during tick t + 69, so steady movement keeps
        // at most 23 alive.
        Iterator<ContrailParticle> iterator = contrails.iterator();
        while (iterator.hasNext()) {
            ContrailParticle particle = iterator.next();
            particle.update();
            if (!particle.isAlive()) {
                // Removing through the iterator lets the ArrayList drop entries during the walk
                // without a ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    @Override
    public void draw(Graphics2D g, int cameraX, int cameraY) {
        // The trail is painted before the plane, so the airframe covers the newest particles near
        // its tail.
        for (int i = 0; i < contrails.size(); i++) {
            contrails.get(i).draw(g, cameraX, cameraY);
        }
        super.draw(g, cameraX, cameraY);
    }

    @Override
    protected void drawBody(Graphics2D g) {
        // The engine cowl goes first so that the fuselage filled next overlaps its lower part.
        Path2D engineCowl = new Path2D.Double();
        engineCowl.moveTo(-15, -28);
        engineCowl.curveTo(-3, -34, 16, -32, 27, -26);
        engineCowl.lineTo(24, -22);
        engineCowl.curveTo(12, -25, -1, -24, -13, -21);
        engineCowl.closePath();
        g.setPaint(new GradientPaint(-15, -32, new Color(227, 232, 237), 27, -22, new Color(142, 151, 160)));
        g.fill(engineCowl);
        g.setColor(new Color(66, 73, 80, 105));
        g.setStroke(new BasicStroke(1.1f));
        g.draw(engineCowl);
        g.setColor(new Color(255, 255, 255, 115));
        g.drawLine(-10, -31, 24, -27);
        g.setColor(new Color(116, 27, 35));
        g.setStroke(new BasicStroke(2.2f));
        g.drawLine(13, -28, 25, -24);
        g.setColor(new Color(70, 78, 84, 80));
        g.setStroke(new BasicStroke(0.8f));
        g.drawLine(2, -27, 2, -23);

        GeneralPath fuselage = new GeneralPath();
        fuselage.moveTo(-31, -14);
        fuselage.curveTo(-24, -22, -11, -26, 8, -26);
        fuselage.curveTo(18, -26, 28, -24, 32, -18);
        fuselage.curveTo(33, -14, 31, -10, 26, -8);
        fuselage.curveTo(13, -4, -8, -5, -24, -9);
        fuselage.curveTo(-29, -10, -32, -12, -31, -14);
        fuselage.closePath();
        g.setPaint(new GradientPaint(0, -27, new Color(250, 251, 252), 0, -7, new Color(184, 191, 198)));
        g.fill(fuselage);
        g.setColor(new Color(91, 99, 106, 155));
        g.setStroke(new BasicStroke(1.1f));
        g.draw(fuselage);
        g.setColor(new Color(255, 255, 255, 150));
        g.setStroke(new BasicStroke(1.7f));
        // This arc and the lower edge line after it share the 1.7 stroke; the shading lines that
        // follow switch to 0.8.
        g.drawArc(-12, -28, 37, 15, 186, 86);
        g.setColor(new Color(48, 56, 63, 70));
        g.drawLine(-23, -8, 24, -8);
        g.setColor(new Color(79, 88, 96, 90));
        g.setStroke(new BasicStroke(0.8f));
        g.drawLine(-3, -25, -5, -9);
        g.drawLine(21, -23, 23, -10);
        g.setColor(new Color(255, 255, 255, 95));
        g.drawLine(-20, -17, 19, -18);
        g.setColor(new Color(54, 62, 69, 100));
        g.drawLine(-11, -22, -10, -9);
        g.drawLine(-10, -9, 3, -9);
        g.setColor(new Color(42, 49, 55, 185));
        g.setStroke(new BasicStroke(1.2f));
        g.drawLine(-3, -26, -3, -39);
        g.drawLine(-3, -39, 1, -42);

        Path2D fin = new Path2D.Double();
        fin.moveTo(-31, -15);
        fin.curveTo(-33, -25, -34, -38, -30, -47);
        fin.lineTo(-21, -43);
        fin.curveTo(-20, -34, -17, -24, -13, -20);
        fin.closePath();
        g.setPaint(new GradientPaint(-30, -44, new Color(164, 39, 43), -17, -18, new Color(91, 20, 24)));
        g.fill(fin);
        g.setColor(new Color(74, 17, 20));
        g.setStroke(new BasicStroke(1f));
        g.draw(fin);
        g.setColor(new Color(255, 255, 255, 105));
        g.drawLine(-29, -42, -20, -38);
        g.setColor(new Color(90, 20, 24, 180));
        g.drawLine(-25, -35, -19, -26);
        g.setColor(new Color(249, 247, 238, 205));
        // Fonts of 5 and later 4 units keep the lettering within the fin and along the fuselage at
        // these local coordinates.
        g.setFont(new Font("SansSerif", Font.BOLD, 5));
        g.drawString("N172CF", -31, -27);

        Path2D rudder = new Path2D.Double();
        rudder.moveTo(-34, -12);
        rudder.lineTo(-19, -17);
        rudder.lineTo(-16, -13);
        rudder.lineTo(-31, -9);
        rudder.closePath();
        g.setColor(new Color(209, 215, 221));
        g.fill(rudder);
        g.setColor(new Color(111, 119, 126, 130));
        // The rudder outline reuses the 1 stroke set for the fin.
        g.draw(rudder);
        g.setColor(new Color(91, 101, 109, 105));
        g.setStroke(new BasicStroke(0.8f));
        g.drawLine(-27, -14, -19, -10);

        Path2D cockpit = new Path2D.Double();
        cockpit.moveTo(5, -25);
        cockpit.lineTo(16, -23);
        cockpit.lineTo(18, -17);
        cockpit.lineTo(5, -17);
        cockpit.closePath();
        g.setPaint(new GradientPaint(8, -25, new Color(43, 86, 113), 16, -17, new Color(113, 171, 196)));
        g.fill(cockpit);
        g.setColor(new Color(230, 247, 255, 190));
        g.setStroke(new BasicStroke(1.2f));
        g.drawLine(8, -23, 15, -21);
        Path2D doorWindow = new Path2D.Double();
        doorWindow.moveTo(-7, -23);
        doorWindow.lineTo(3, -23);
        doorWindow.lineTo(3, -17);
        doorWindow.lineTo(-8, -17);
        doorWindow.closePath();
        g.setColor(new Color(61, 104, 129));
        g.fill(doorWindow);
        g.setColor(new Color(164, 204, 222, 120));
        // The door window outline uses the 1.2 stroke set for the cockpit highlight line.
        g.draw(doorWindow);
        g.setColor(new Color(222, 239, 247, 155));
        g.setStroke(new BasicStroke(0.9f));
        g.drawLine(-6, -21, 1, -20);

        g.setColor(new Color(118, 31, 40));
        g.setStroke(new BasicStroke(3.4f));
        g.drawLine(-23, -11, 27, -12);
        g.setColor(new Color(244, 246, 248));
        g.setStroke(new BasicStroke(1f));
        g.drawLine(-23, -9, 25, -10);
        drawPanelDetails(g, -18, 25, -18);

        g.setColor(new Color(66, 50, 53, 180));
        g.setFont(new Font("SansSerif", Font.BOLD, 4));
        g.drawString("CESSNA 172", -7, -11);

        g.setColor(new Color(76, 83, 89, 205));
        g.setStroke(new BasicStroke(2.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.drawLine(-13, -22, 14, -8);
        g.setColor(new Color(229, 234, 238, 130));
        g.setStroke(new BasicStroke(0.7f));
        g.drawLine(-12, -21, 14, -9);

        // The nose is built from three stacked ellipses, each drawn over the last, before the
        // propeller blur helper paints at (34, -17) on top of them.
        g.setPaint(new GradientPaint(24, -26, new Color(223, 228, 233), 32, -10, new Color(94, 101, 108)));
        g.fill(new Ellipse2D.Double(25, -23, 7, 13));
        g.setColor(new Color(255, 255, 255, 100));
        g.setStroke(new BasicStroke(0.8f));
        g.drawArc(26, -22, 5, 10, 90, 130);
        g.setColor(new Color(38, 42, 46));
        g.fill(new Ellipse2D.Double(30, -20, 5, 7));
        g.setPaint(new GradientPaint(31, -19, new Color(225, 230, 234), 35, -14, new Color(70, 77, 83)));
        g.fill(new Ellipse2D.Double(32, -18, 3, 5));
        g.setColor(new Color(50, 55, 60, 180));
        g.setStroke(new BasicStroke(1.2f));
        g.drawLine(25, -12, 21, -9);
        drawPropellerBlur(g, 34, -17, 12);
        // A red dot near the tail and a green one above the nose are filled after the propeller,
        // and the gear helper draws last.
        g.setColor(new Color(255, 78, 70, 220));
        g.fill(new Ellipse2D.Double(-34, -14, 3, 3));
        g.setColor(new Color(92, 255, 145, 220));
        g.fill(new Ellipse2D.Double(26, -27, 3, 3));
        drawGear(g, 22, -5, 0);
    }
}
