/*
 * Defines a larger, faster plane on AbstractPlane: the constructor sets a starting speed of 6.0,
 * and the four overrides return fixed constants. drawBody paints the airframe in local coordinates
 * from back to front, so each later shape covers earlier ones. The order is fuselage, wing over
 * it, tail fin and elevator, two engines, then cockpit, stripes, windows and the inherited panel
 * and gear helpers. Graphics2D keeps the last paint and stroke, so any shape drawn without setting
 * its own reuses whatever an earlier step left.
 */
package com.itheima.test;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

public class Boeing777 extends AbstractPlane {
    public Boeing777(double x, double y) {
        super(x, y);
        // Assigned after super(x, y), so this value replaces anything the superclass constructor
        // stored in speed.
        this.speed = 6.0;
    }

    @Override
    protected double pitchRate() {
        return 1.1;
    }

    @Override
    protected double turnRate() {
        return 0.6;
    }

    @Override
    protected double bodyLength() {
        return 96;
    }

    @Override
    protected double stallSpeed() {
        return 72;
    }

    @Override
    protected void drawBody(Graphics2D g) {
        Path2D fuselage = new Path2D.Double();
        fuselage.moveTo(-35, -28);
        fuselage.curveTo(-12, -36, 18, -35, 34, -27);
        fuselage.lineTo(30, -22);
        fuselage.curveTo(9, -27, -18, -25, -38, -20);
        fuselage.closePath();
        g.setPaint(new GradientPaint(-34, -33, new Color(226, 231, 236), 34, -23, new Color(139, 149, 160)));
        g.fill(fuselage);
        g.setColor(new Color(58, 66, 74, 125));
        g.setStroke(new BasicStroke(1f));
        g.draw(fuselage);

        // The wing is filled after the fuselage and overlaps its lower edge between y -32 and -20;
        // swapping the two would hide that part of the wing behind the body.
        Path2D mainWing = new Path2D.Double();
        mainWing.moveTo(-56, -16);
        mainWing.curveTo(-48, -26, -26, -32, 2, -32);
        mainWing.curveTo(27, -32, 48, -29, 55, -23);
        mainWing.curveTo(60, -20, 59, -14, 54, -11);
        mainWing.curveTo(29, -5, -9, -5, -43, -9);
        mainWing.curveTo(-54, -10, -58, -13, -56, -16);
        mainWing.closePath();
        g.setPaint(new GradientPaint(0, -32, new Color(250, 251, 253), 0, -5, new Color(181, 188, 197)));
        g.fill(mainWing);
        g.setColor(new Color(78, 87, 96, 160));
        g.setStroke(new BasicStroke(1.15f));
        g.draw(mainWing);
        g.setColor(new Color(255, 255, 255, 160));
        g.setStroke(new BasicStroke(1.8f));
        g.drawArc(-12, -34, 60, 18, 186, 88);
        g.setColor(new Color(45, 53, 62, 75));
        g.setStroke(new BasicStroke(1.3f));
        g.drawLine(-44, -9, 51, -10);

        Path2D tailFin = new Path2D.Double();
        tailFin.moveTo(-55, -16);
        tailFin.curveTo(-59, -36, -57, -57, -49, -68);
        tailFin.lineTo(-32, -61);
        tailFin.curveTo(-34, -46, -28, -31, -18, -25);
        tailFin.closePath();
        g.setPaint(new GradientPaint(-57, -64, new Color(38, 87, 151), -22, -25, new Color(19, 47, 88)));
        g.fill(tailFin);
        g.setColor(new Color(14, 38, 70));
        // The outline uses the 1.3 stroke left from the wing's lower edge line, as do the
        // highlight and the elevator outline below; the stroke only changes again for the fuselage
        // band.
        g.draw(tailFin);
        g.setColor(new Color(218, 237, 250, 130));
        g.drawLine(-52, -60, -35, -54);

        Path2D tailElevator = new Path2D.Double();
        tailElevator.moveTo(-59, -13);
        tailElevator.lineTo(-35, -23);
        tailElevator.lineTo(-29, -18);
        tailElevator.lineTo(-54, -8);
        tailElevator.closePath();
        g.setColor(new Color(208, 215, 223));
        g.fill(tailElevator);
        g.setColor(new Color(110, 120, 130, 125));
        g.draw(tailElevator);

        // Draws two engines, at mount -9 and 18. Each nacelle gradient is covered by a dark
        // ellipse and then a smaller, darker one inside it.
        for (int i = 0; i < 2; i++) {
            int mount = -9 + i * 27;
            Path2D engineMount = new Path2D.Double();
            engineMount.moveTo(mount - 7, -23);
            engineMount.curveTo(mount + 2, -25, mount + 11, -22, mount + 17, -17);
            engineMount.lineTo(mount + 16, -10);
            engineMount.curveTo(mount + 8, -7, mount - 2, -8, mount - 8, -13);
            engineMount.closePath();
            g.setPaint(new GradientPaint(mount, -25, new Color(218, 224, 231), mount, -8, new Color(91, 100, 111)));
            g.fill(engineMount);
            g.setColor(new Color(51, 58, 65));
            g.fill(new Ellipse2D.Double(mount + 12, -18, 7, 9));
            g.setColor(new Color(17, 20, 23));
            g.fill(new Ellipse2D.Double(mount + 15, -16, 4, 5));
        }

        g.setColor(new Color(38, 76, 103));
        g.fillPolygon(new int[]{43, 53, 53, 42}, new int[]{-29, -26, -20, -20}, 4);
        g.setColor(new Color(127, 185, 210, 125));
        g.drawLine(46, -28, 51, -25);
        g.setColor(new Color(62, 91, 117));
        g.setStroke(new BasicStroke(2.2f));
        g.drawLine(-42, -24, 38, -25);
        g.setColor(new Color(220, 239, 248, 125));
        // Cabin windows are placed every 8 units from -38 through 34, ten in all, each 2 by 2.
        for (int x = -38; x < 35; x += 8) {
            g.fillRect(x, -24, 2, 2);
        }
        g.setColor(new Color(75, 84, 94, 85));
        g.setStroke(new BasicStroke(1f));
        g.drawLine(13, -27, 13, -10);
        g.drawLine(-27, -29, -27, -9);
        g.setColor(new Color(34, 82, 146));
        g.setStroke(new BasicStroke(4.2f));
        g.drawLine(-48, -14, 45, -16);
        g.setColor(new Color(230, 235, 240, 100));
        g.setStroke(new BasicStroke(1f));
        g.drawLine(-48, -11, 45, -13);
        drawPanelDetails(g, -42, 42, -19);
        // Two coloured dots go at x -59 near the tail and at x 43 near the nose. The gear helper
        // runs last, so it draws over everything else.
        g.setColor(new Color(255, 76, 70, 230));
        g.fill(new Ellipse2D.Double(-59, -14, 3, 3));
        g.setColor(new Color(94, 255, 145, 230));
        g.fill(new Ellipse2D.Double(43, -32, 3, 3));
        drawGear(g, 41, -24, 0);
    }
}
