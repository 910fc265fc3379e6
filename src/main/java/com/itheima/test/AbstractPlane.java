/*
 * Implements the shared flight model and rendering frame for player-controlled planes; subclasses
 * supply the pitch and turn rates, stall speed, body length and body artwork. The control methods
 * only nudge direction and bankAngle. move then applies drag, works out angle of attack, smoothed
 * stall severity and load factor, advances the position and reports it to Bird. draw culls, shakes
 * and rotates the plane by that state before painting the shadow and the subclass body. The gear,
 * panel and propeller helpers are there for drawBody to call.
 */
package com.itheima.test;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;

/**
 * 飞机模板。集中管理姿态、速度、绘制和带入阻力移动，具体机型只负责外形。
 */
public abstract class AbstractPlane implements Plane {
    protected double x;
    protected double y;
    protected double direction;
    protected double speed;
    /**
     * The gear starts down, so a new plane carries gear drag in move until it is retracted.
     */
    protected boolean landingGearDown = true;
    protected boolean speedBrakeDeployed = false;
    protected double bankAngle = 0;
    protected double enginePhase = 0;
    protected double verticalSpeed = 0;
    /**
     * Ranges from 0 to 1 and moves toward its target by 16% per move call, so a stall builds and
     * fades gradually.
     */
    protected double stallSeverity = 0;
    protected double angleOfAttack = 0;
    protected double loadFactor = 1;

    protected AbstractPlane(double startX, double startY) {
        this.x = startX;
        this.y = startY;
        this.direction = 0;
        this.speed = 0;
        // Every position change in the constructor, setX, setY and move is passed to
        // Bird.reportPlayerPosition.
        Bird.reportPlayerPosition(x, y);
    }

    protected abstract double pitchRate();

    protected abstract double turnRate();

    protected abstract void drawBody(Graphics2D g);

    protected abstract double bodyLength();

    protected abstract double stallSpeed();

    @Override
    public double getX() { return x; }

    @Override
    public double getY() { return y; }

    @Override
    public void setX(double x) { this.x = x; Bird.reportPlayerPosition(this.x, y); }

    @Override
    public void setY(double y) { this.y = y; Bird.reportPlayerPosition(x, this.y); }

    @Override
    public double getDirection() { return direction; }

    @Override
    public void setDirection(double direction) { 
        this.direction = normalizeAngle(direction);
    }
    
    /**
     * Java's % keeps the sign, so the correction steps bring the result into [-π, π): 4 rad
     * becomes -2.28, -4 becomes 2.28, and 7 becomes 0.72.
     */
    private static double normalizeAngle(double angle) {
        double twoPi = Math.PI * 2;
        angle = angle % twoPi;
        if (angle >= Math.PI) {
            angle -= twoPi;
        } else if (angle < -Math.PI) {
            angle += twoPi;
        }
        return angle;
    }

    @Override
    public double getSpeed() { return speed; }

    @Override
    public void setSpeed(double speed) { this.speed = GameArt.clamp(speed, 0, 100000); }

    @Override
    public double getVerticalSpeed() { return verticalSpeed; }

    @Override
    public double getStallSeverity() { return stallSeverity; }

    @Override
    public double getAngleOfAttack() { return angleOfAttack; }

    @Override
    public double getLoadFactor() { return loadFactor; }

    @Override
    public void resetFlightPhysics() {
        verticalSpeed = 0;
        stallSeverity = 0;
        angleOfAttack = 0;
        loadFactor = 1;
        bankAngle = 0;
    }

    @Override
    public boolean isLandingGearDown() { return landingGearDown; }

    @Override
    public boolean isSpeedBrakeDeployed() { return speedBrakeDeployed; }

    @Override
    public void climb() {
        // With y growing downward, subtracting pitchRate raises the nose; climb and descend also
        // damp the bank by 8%.
        setDirection(direction - Math.toRadians(pitchRate()));
        bankAngle *= 0.92;
    }

    @Override
    public void descend() {
        setDirection(direction + Math.toRadians(pitchRate()));
        bankAngle *= 0.92;
    }

    @Override
    public void turnLeft() {
        // A turn only banks, up to 0.62 rad. In move the bank feeds load factor, sideslip and the
        // drawing, but it never changes the heading.
        bankAngle = Math.max(bankAngle - Math.toRadians(turnRate()) * 0.32, -0.62);
    }

    @Override
    public void turnRight() {
        bankAngle = Math.min(bankAngle + Math.toRadians(turnRate()) * 0.32, 0.62);
    }

    @Override
    public void retractLandingGear() { landingGearDown = false; }

    @Override
    public void extendLandingGear() { landingGearDown = true; }

    @Override
    public void toggleSpeedBrake() { speedBrakeDeployed = !speedBrakeDeployed; }

    @Override
    public void applyBrakeWithSpeedBrake() {
        // Each call removes 4.5% plus 0.05, never going below 0: 100 becomes 95.45.
        speed = Math.max(0, speed * 0.955 - 0.05);
    }

    @Override
    public void updateSpeedWithBrake() {
        // A milder brake: 100 becomes 99.39.
        speed = Math.max(0, speed * 0.994 - 0.01);
    }

    @Override
    public void move() {
        enginePhase += 0.35 + speed * 0.05;
        // The gear costs 0.12% of speed per call and the speed brake 0.35%; both apply when both
        // are out.
        if (landingGearDown) {
            speed = Math.max(0, speed - speed * 0.0012);
        }
        if (speedBrakeDeployed) {
            speed = Math.max(0, speed - speed * 0.0035);
        }

        // The plane counts as airborne when above y 1860 and moving; on the ground the stall
        // target, sideslip, stall drop and dive speed gain are all zero.
        boolean airborne = y < 1860.0 && speed > 0.1;
        double speedRatio = speed / Math.max(1.0, stallSpeed());
        // The angle of attack is 2.2° divided by the squared speed ratio, with the ratio squared
        // floored at 0.08, so this term tops out at 27.5°; a ratio of 0.5 gives 8.8°. Any nose-up
        // beyond 11° adds 0.58 of the excess.
        angleOfAttack = Math.toRadians(2.2) / Math.max(0.08, speedRatio * speedRatio)
                + Math.max(0, -direction - Math.toRadians(11.0)) * 0.58;
        // The speed term is 0 at 1.08 times stall speed and above, and rises to 1 at rest; a ratio
        // of 0.54 gives 0.5. The angle term climbs from 0 at 16° to 1 at 27°.
        double speedStall = GameArt.clamp((1.08 - speedRatio) / 1.08, 0, 1);
        double alphaStall = GameArt.clamp((angleOfAttack - Math.toRadians(16.0)) / Math.toRadians(11.0), 0, 1);
        double targetStall = airborne ? Math.max(speedStall, alphaStall) : 0;
        stallSeverity += (targetStall - stallSeverity) * 0.16;

        // A stall drops the nose by 0.08° + 0.62°·severity per call and adds a small bank wobble.
        if (airborne && stallSeverity > 0.025) {
            double slowSpinRate = Math.toRadians(0.08 + 0.62 * stallSeverity);
            setDirection(direction + slowSpinRate);
            bankAngle += Math.sin(enginePhase * 0.62) * 0.0025 * stallSeverity;
        }

        // The cosine floor of 0.55 caps the load factor near 1.82; the 0.62 rad turn limit alone
        // gives about 1.23.
        loadFactor = 1.0 / Math.max(0.55, Math.cos(bankAngle));
        double sideSlip = airborne ? Math.abs(Math.sin(bankAngle)) * 0.15 * speedRatio : 0;
        double stallDrop = airborne ? stallSeverity * (0.35 + speedRatio * 0.08) : 0;
        if (airborne) {
            // A dive gains speed and a climb loses it, at 0.014 times the sine of the pitch per
            // call.
            speed = GameArt.clamp(speed + Math.sin(direction) * 0.014, 0, 100000);
        }
        double rawVertical = Math.sin(direction) * speed * 0.04 + sideSlip + stallDrop;

        x += Math.cos(direction) * speed * 0.04;
        y += rawVertical;
        // Negated and divided by the 0.04 step so that climbing reads positive: heading -0.1 rad
        // at speed 100 with no slip gives about 9.98.
        verticalSpeed = -rawVertical / 0.04;

        Bird.reportPlayerPosition(x, y);
        // The bank decays by 1.5% per call and snaps to zero below 0.01 rad.
        bankAngle *= 0.985;
        if (Math.abs(bankAngle) < 0.01) {
            bankAngle = 0;
        }

        // These clamps run after Bird.reportPlayerPosition, so the reported y can lie just outside
        // 0..GROUND_LEVEL.
        if (y > GameArt.GROUND_LEVEL) {
            y = GameArt.GROUND_LEVEL;
        }
        if (y < 0) {
            y = 0;
        }
    }

    @Override
    public void draw(Graphics2D g, int cameraX, int cameraY) {
        double sx = x - cameraX;
        double sy = y - cameraY;
        if (sx < -400 || sx > 1600 || sy < -400 || sy > 1200) {
            return;
        }

        AffineTransform old = g.getTransform();
        // While stalling, the plane shakes by up to 1.8 units in x and 1.2 in y, scaled by
        // severity.
        double renderX = sx + (stallSeverity > 0.05 ? Math.sin(enginePhase * 1.73) * 1.8 * stallSeverity : 0);
        double renderY = sy + (stallSeverity > 0.05 ? Math.cos(enginePhase * 2.37) * 1.2 * stallSeverity : 0);
        g.translate(renderX, renderY);
        double stallWing = stallSeverity > 0.05 ? Math.sin(enginePhase * 2.10) * Math.toRadians(1.6) * stallSeverity : 0;
        g.rotate(direction + bankAngle * 0.12 + stallWing);
        // The plane is squashed vertically by up to 22% as it banks, so the roll shows in a side
        // view; the shadow and body share this transform.
        g.scale(1.0, 1.0 - 0.22 * Math.abs(Math.sin(bankAngle)));

        drawShadow(g);
        drawBody(g);
        g.setTransform(old);
    }

    /**
     * The shadow is 1.12 body lengths wide and fades from clear at the tail side to alpha 65 just
     * behind the centre.
     */
    protected void drawShadow(Graphics2D g) {
        double len = bodyLength();
        g.setPaint(new GradientPaint((float) (-len * 0.5), 4, new Color(0, 0, 0, 0),
                (float) (-len * 0.08), 4, new Color(0, 0, 0, 65)));
        g.fill(new Ellipse2D.Double(-len * 0.56, 1, len * 1.12, 11));
    }

    /**
     * The blur disc pulses and is kept at alpha 20 or more, while a single blade line grows and
     * shrinks with |cos(enginePhase)| to suggest spin.
     */
    protected void drawPropellerBlur(Graphics2D g, double cx, double cy, double radius) {
        int alpha = GameArt.alpha(0.22 + 0.12 * Math.sin(enginePhase * 0.7));
        g.setColor(new Color(220, 235, 245, Math.max(20, alpha)));
        g.fill(new Ellipse2D.Double(cx - 2.5, cy - radius, 5, radius * 2));
        double angle = enginePhase % (Math.PI * 2);
        g.setColor(new Color(70, 80, 90, 150));
        g.setStroke(new BasicStroke(2f));
        g.drawLine((int) cx, (int) (cy - Math.cos(angle) * radius),
                (int) cx, (int) (cy + Math.cos(angle) * radius));
    }

    /**
     * Nothing is drawn with the gear up; the rear wheel is sized 10 and the front 7.
     */
    protected void drawGear(Graphics2D g, double frontX, double backX, double axleY) {
        if (!landingGearDown) {
            return;
        }
        drawLandingGearLeg(g, frontX, axleY, 7);
        drawLandingGearLeg(g, backX, axleY, 10);
    }

    protected void drawLandingGearLeg(Graphics2D g, double x, double axleY, double wheelSize) {
        g.setStroke(new BasicStroke(3.1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setPaint(new GradientPaint((float) x - 3, 0, new Color(184, 190, 196),
                (float) x + 5, 0, new Color(58, 63, 68)));
        g.drawLine((int) x, 0, (int) x, (int) axleY);
        g.setColor(new Color(225, 230, 234, 180));
        g.setStroke(new BasicStroke(1f));
        g.drawLine((int) x - 1, 1, (int) x - 1, (int) axleY - 1);

        g.setColor(new Color(34, 37, 40));
        g.fill(new Ellipse2D.Double(x - wheelSize * 0.55, axleY, wheelSize * 1.1, wheelSize));
        g.setColor(new Color(105, 111, 118));
        g.fill(new Ellipse2D.Double(x - wheelSize * 0.25, axleY + wheelSize * 0.18,
                wheelSize * 0.5, wheelSize * 0.5));
        g.setColor(new Color(236, 240, 244, 190));
        g.drawArc((int) (x - wheelSize * 0.45), (int) (axleY + 1),
                (int) (wheelSize * 0.9), (int) (wheelSize * 0.62), 25, 105);
    }

    /**
     * Draws a highlight line along the top edge and a rivet dot every 9 units, starting 5 in from
     * the left.
     */
    protected void drawPanelDetails(Graphics2D g, double left, double right, double top) {
        g.setColor(new Color(255, 255, 255, 72));
        g.setStroke(new BasicStroke(1f));
        g.drawLine((int) left, (int) top, (int) right, (int) top);
        g.setColor(new Color(35, 44, 52, 44));
        for (double px = left + 5; px < right; px += 9) {
            g.fill(new Ellipse2D.Double(px, top + 2.4, 1.2, 1.2));
        }
    }
}
