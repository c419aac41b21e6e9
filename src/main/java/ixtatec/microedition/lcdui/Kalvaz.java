package ixtatec.microedition.lcdui;

import javax.microedition.lcdui.Canvas;

/**
 * Canvas base of the game screen. While auto is true, KalvazAutoClick presses the keys set in the
 * form m through keyPressed and keyReleased.
 */
public abstract class Kalvaz extends Canvas {

    public boolean auto;

    KalvazForm m;

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }
}
