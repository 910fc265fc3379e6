/*
 * Runs the real simulator panel inside a real JFrame from the test thread. Every call hops onto
 * the Swing event thread through onEdt, input goes straight to the panel's listener methods, and
 * private fields are read and written by reflection. Because the constructor stops the panel's own
 * timer, the game advances only when tick calls actionPerformed, so tests see exact frame counts.
 * Helpers that may open modal dialogs queue their work with invokeLater and then wait on an empty
 * onEdt call instead of blocking.
 */
package com.itheima.test;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test driver: the real panel in a JFrame as main builds it, its own timer stopped, driven through
 * its own listener methods and ticked by hand on the event thread.
 */
final class Game {
    final CessnaFlightSimulator panel;
    final JFrame frame;

    private Game(JFrame frame, CessnaFlightSimulator panel) {
        this.frame = frame;
        this.panel = panel;
        // If this timer ran, frames would be added between a test's calls and counted asserts
        // would drift.
        Timer timer = get("timer");
        timer.stop();
    }

    /** Wraps the panel of a frame that main opened. */
    static Game of(JFrame frame) {
        // The panel must be the content pane's first component, as the frame built below adds it.
        return onEdt(() -> new Game(frame, (CessnaFlightSimulator) frame.getContentPane().getComponent(0)));
    }

    /** A panel past the 5 s loading screen, on the map-selection screen. */
    static Game atMapSelection() {
        Game game = of(onEdt(() -> {
            JFrame frame = new JFrame("塞斯纳飞机驾驶模拟器");
            frame.add(new CessnaFlightSimulator());
            frame.pack();
            return frame;
        }));
        // Backdating the load start by just over 5 s lets the next paint leave the loading screen.
        game.set("loadStartTime", System.currentTimeMillis() - 5001);
        game.paint();
        return game;
    }

    /** A flight on the given map with the tower dialog closed. */
    static Game flying(int mapIndex) {
        Game game = atMapSelection();
        game.fly(mapIndex);
        return game;
    }

    /** Esc back to map selection, a new flight on the map by its number key, Enter on the tower dialog, clear sky. */
    void fly(int mapIndex) {
        key(KeyEvent.VK_ESCAPE);
        // Map 9 sits on the 0 key; maps 0 to 8 use keys 1 to 9.
        key(mapIndex == 9 ? KeyEvent.VK_0 : KeyEvent.VK_1 + mapIndex);
        // Enter closes the tower dialog that opening a map shows.
        key(KeyEvent.VK_ENTER);
        set("weatherType", WeatherType.CLEAR);
    }

    /** Puts the plane at (x, y) with this speed, level. */
    void place(double x, double y, double speed) {
        onEdt(() -> {
            plane().setX(x);
            plane().setY(y);
            plane().setDirection(0);
            plane().setSpeed(speed);
            return null;
        });
    }

    <T extends GroundObject> T first(Class<T> type) {
        GameMap map = get("currentMap");
        for (GroundObject obj : map.getObjects()) {
            if (type.isInstance(obj)) return type.cast(obj);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    Plane plane() {
        return get("plane");
    }

    void tick(int n) {
        onEdt(() -> {
            // Each call with a null event stands for one frame of the stopped timer.
            for (int i = 0; i < n; i++) panel.actionPerformed(null);
            return null;
        });
    }

    void key(int code) {
        onEdt(() -> {
            panel.keyPressed(keyEvent(KeyEvent.KEY_PRESSED, code));
            return null;
        });
    }

    /** Presses a key without waiting, for keys that may open a modal message box. */
    void keyLater(int code) {
        // invokeLater keeps the test thread free when the key opens a modal box; the empty onEdt
        // then returns once the event thread has reached the press, since a modal dialog keeps
        // pumping events.
        SwingUtilities.invokeLater(() -> panel.keyPressed(keyEvent(KeyEvent.KEY_PRESSED, code)));
        onEdt(() -> null);
    }

    void release(int code) {
        onEdt(() -> {
            panel.keyReleased(keyEvent(KeyEvent.KEY_RELEASED, code));
            return null;
        });
    }

    void click(int x, int y) {
        onEdt(() -> {
            panel.mouseClicked(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
            return null;
        });
    }

    void wheel(int rotation) {
        onEdt(() -> {
            // One wheel unit at the panel's centre; the sign of rotation picks the direction.
            panel.mouseWheelMoved(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, 0, 0, 600, 400, 0, false,
                    MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
            return null;
        });
    }

    BufferedImage paint() {
        return onEdt(() -> {
            // Painting into an off-screen image lets tests sample pixels; the panel is sized to
            // the same 1200 × 800 first so its layout matches the image.
            BufferedImage image = new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB);
            panel.setSize(1200, 800);
            panel.paint(image.getGraphics());
            return image;
        });
    }

    @SuppressWarnings("unchecked")
    <T> T get(String name) {
        // The cast is unchecked, so asking for the wrong type fails at the caller's assignment
        // with a ClassCastException.
        return onEdt(() -> (T) field(name).get(panel));
    }

    void set(String name, Object value) {
        onEdt(() -> {
            field(name).set(panel, value);
            return null;
        });
    }

    /** Makes every random.nextDouble() of the panel return this value. */
    void rolls(double value) {
        set("random", new Random() {
            // Only nextDouble is overridden; the panel's other Random calls stay random.
            @Override
            public double nextDouble() {
                return value;
            }
        });
    }

    /**
     * Waits up to 5 s for a visible dialog of this game's window with this title, then presses its
     * button with this text (the first button for null).
     */
    void press(String title, String button) throws InterruptedException {
        // 100 polls 50 ms apart give the 5 s limit.
        for (int i = 0; i < 100; i++) {
            AbstractButton found = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    // The owner check keeps dialogs left by other games from matching.
                    if (w instanceof JDialog && w.isVisible() && w.getOwner() == frame
                            && title.equals(((JDialog) w).getTitle())) {
                        return findButton(w, button);
                    }
                }
                return null;
            });
            if (found != null) {
                // Clicking through invokeLater keeps the test thread free if the click opens
                // another modal dialog.
                SwingUtilities.invokeLater(found::doClick);
                onEdt(() -> null);
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** Disposes every window; a crash report still pending then opens nothing. */
    void close() {
        set("crashDialogOpen", true);
        // Disposing every window, not just this frame, also removes dialogs the test left open.
        onEdt(() -> {
            for (Window w : Window.getWindows()) w.dispose();
            return null;
        });
    }

    private static AbstractButton findButton(java.awt.Container c, String text) {
        for (java.awt.Component child : c.getComponents()) {
            // A null text matches any button, and the search is depth-first, so the first button
            // in component order wins.
            if (child instanceof AbstractButton && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return (AbstractButton) child;
            }
            if (child instanceof java.awt.Container) {
                AbstractButton b = findButton((java.awt.Container) child, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private KeyEvent keyEvent(int id, int code) {
        // No character is given; the panel is only handed key codes here.
        return new KeyEvent(panel, id, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
    }

    private static Field field(String name) throws NoSuchFieldException {
        // Only fields the simulator class itself declares are found, not inherited ones.
        Field f = CessnaFlightSimulator.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static <T> T onEdt(Callable<T> call) {
        // invokeAndWait throws when called on the event thread, so a nested call runs directly.
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return call.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    // Any Throwable, assertion errors included, is captured here and rethrown on
                    // the test thread below.
                    result.set(call.call());
                } catch (Throwable t) {
                    error.set(t);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Unchecked exceptions and errors are rethrown unchanged so failures keep their type;
        // checked ones are wrapped.
        if (error.get() instanceof RuntimeException) throw (RuntimeException) error.get();
        if (error.get() instanceof Error) throw (Error) error.get();
        if (error.get() != null) throw new RuntimeException(error.get());
        return result.get();
    }
}
