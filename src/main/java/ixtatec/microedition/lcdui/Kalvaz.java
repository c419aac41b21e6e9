package ixtatec.microedition.lcdui;

import ixtatec.microedition.midlet.MiDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Canvas base of the game screen. While auto is true, KalvazAutoClick presses the keys set in the
 * form m through keyPressed and keyReleased. The * key, which the game does not use, opens m, so
 * the game keeps its soft keys; m's commands start and stop the clicker, open the brightness form
 * k and go back to the game.
 */
public abstract class Kalvaz extends Canvas implements CommandListener {

    public boolean auto;

    KalvazForm m;

    Formk k;

    public void keyPressed(int keyCode) {
        if (keyCode == KEY_STAR) {
            if (m == null) {
                m = new KalvazForm(this);
                k = new Formk(m.light.getLabel());
                k.addCommand(m.back);
                k.setCommandListener(this);
            }
            Display.getDisplay(MiDlet.instance).setCurrent(m);
        }
    }

    public void keyReleased(int keyCode) {
    }

    /** A malformed loop time or key list throws in KalvazAutoClick: auto stays off and m open. */
    public void commandAction(Command c, Displayable d) {
        if (c == m.light) {
            Display.getDisplay(MiDlet.instance).setCurrent(k);
            return;
        }
        if (c == m.start) {
            try {
                Thread clicker = new Thread(new KalvazAutoClick(this));
                auto = true;
                clicker.start();
            } catch (RuntimeException e) {
                return;
            }
        }
        if (c == m.stop) {
            auto = false;
        }
        Display.getDisplay(MiDlet.instance).setCurrent(this);
    }
}
