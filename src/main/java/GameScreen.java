/*
 * Runs the frame loop on its own thread: each pass ticks the language timer, updates the current
 * screen, counts down the message banner, then repaints and sleeps to keep frames at about 50 ms.
 * Key and pointer callbacks write GameEngine's input fields, which screens read in update and then
 * clear. The loop body, paint and the input callbacks all synchronize on this canvas, so input
 * never changes halfway through an update or a paint.
 */
import ixtatec.microedition.lcdui.Kalvaz;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen canvas: runs the frame loop and turns key and pointer events into
 * GameEngine's input state.
 */
public final class GameScreen extends Kalvaz implements Runnable {

    public static GameScreen screen;

    private final GraphicsCanvas canvas = new GraphicsCanvas();
    private int pressX;
    private int pressY;

    public GameScreen() {
        // Full screen mode gives paint the whole display, so the width and height read by
        // GameEngine.init cover all of it.
        setFullScreenMode(true);
    }

    public final void run() {
        while (GameEngine.running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                if (GameEngine.timer != null) {
                    GameEngine.timer.tick();
                }
                Constants current = GameEngine.current;
                if (current != null) {
                    current.update();
                    current.tick();
                }
                GameEngine.frameTick++;
                // Counts down by 50 per frame to match the frame time, so a timeout of 1000 ends
                // after 20 frames.
                if (MessageBanner.visible && (MessageBanner.timeout -= 50) <= 0) {
                    MessageBanner.reset();
                }
            }
            // These calls stay outside the lock because serviceRepaints waits for paint, and paint
            // takes the same monitor on the display thread.
            repaint();
            serviceRepaints();
            // A slow frame still sleeps 5 ms so other threads get time: 48 ms of work leaves 2,
            // which is raised to 5.
            long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException ex) {
            }
        }
    }

    protected final void paint(Graphics g) {
        // The Graphics is taken anew on each paint and passed to the screens through the wrapper.
        canvas.g = g;
        synchronized (this) {
            if (GameEngine.current != null) {
                GameEngine.current.paint(canvas);
            }
            MessageBanner.drawMessage(canvas);
        }
    }

    /** Game keys 2/4/6/8 are the directions, 5 fire, 12/13 the left and right soft keys. */
    private int toGameKey(int keyCode) {
        // Digit keys map straight to 0 to 9, so pressing 5 also means fire and 2, 4, 6 and 8 move.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return keyCode - Canvas.KEY_NUM0;
        }
        if (keyCode == -6) {
            return 12;
        }
        if (keyCode == -7) {
            return 13;
        }
        // getGameAction throws IllegalArgumentException for codes that are not valid keys; those
        // codes and unmapped keys give -1 and are ignored.
        try {
            switch (getGameAction(keyCode)) {
                case UP:
                    return 2;
                case LEFT:
                    return 4;
                case RIGHT:
                    return 6;
                case DOWN:
                    return 8;
                case FIRE:
                    return 5;
            }
        } catch (IllegalArgumentException ex) {
        }
        return -1;
    }

    public final synchronized void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        int key = toGameKey(keyCode);
        if (key >= 0) {
            GameEngine.keys[key] = true;
        }
    }

    /** A held key repeats its press (walking). */
    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected final synchronized void pointerPressed(int x, int y) {
        GameEngine.pointerX = pressX = x;
        GameEngine.pointerY = pressY = y;
        GameEngine.pointerDown = true;
        GameEngine.pointerPressed = true;
        // A press also counts as a drag, so pointerDragged is true from the first contact.
        GameEngine.pointerDragged = true;
        GameEngine.pointerReleased = false;
        GameEngine.pointerTapped = false;
    }

    protected final synchronized void pointerDragged(int x, int y) {
        GameEngine.pointerX = x;
        GameEngine.pointerY = y;
        GameEngine.pointerDragged = true;
    }

    protected final synchronized void pointerReleased(int x, int y) {
        GameEngine.pointerX = x;
        GameEngine.pointerY = y;
        GameEngine.pointerDown = false;
        GameEngine.pointerReleased = true;
        // A tap is a release less than 10 pixels from the press on each axis: a press at 100,100
        // released at 109,95 is a tap, but a release at 110,100 is not.
        GameEngine.pointerTapped = Math.abs(x - pressX) < 10 && Math.abs(y - pressY) < 10;
    }
}
