package ixtatec.microedition.lcdui;

import ixtatec.microedition.midlet.MiDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Canvas base of the game screen. While auto is true, KalvazAutoClick presses the keys set in
 * clickerForm through keyPressed and keyReleased. The * key, which the game does not use, opens
 * clickerForm, so the game keeps its soft keys; clickerForm's commands start and stop the
 * clicker, open the brightness form lightForm and go back to the game.
 */
public abstract class Kalvaz extends Canvas implements CommandListener {

    public boolean auto;

    KalvazForm clickerForm;

    Formk lightForm;

    public void keyPressed(int keyCode) {
        if (keyCode == KEY_STAR) {
            // Built once and reused, so values typed into clickerForm persist between openings.
            if (clickerForm == null) {
                clickerForm = new KalvazForm(this);
                lightForm = new Formk(clickerForm.light.getLabel());
                // Back on lightForm also comes to commandAction and falls through to show the
                // game.
                lightForm.addCommand(clickerForm.back);
                lightForm.setCommandListener(this);
            }
            Display.getDisplay(MiDlet.instance).setCurrent(clickerForm);
        }
    }

    public void keyReleased(int keyCode) {
    }

    /** A malformed loop time or key list throws in KalvazAutoClick: auto stays off and clickerForm open. */
    public void commandAction(Command c, Displayable d) {
        if (c == clickerForm.light) {
            Display.getDisplay(MiDlet.instance).setCurrent(lightForm);
            return;
        }
        if (c == clickerForm.start) {
            try {
                Thread clicker = new Thread(new KalvazAutoClick(this));
                // Set only after KalvazAutoClick is built and before start, so the thread begins
                // with auto true.
                auto = true;
                clicker.start();
            } catch (RuntimeException e) {
                return;
            }
        }
        if (c == clickerForm.stop) {
            auto = false;
        }
        // Start, stop and back all end here, returning to the game canvas.
        Display.getDisplay(MiDlet.instance).setCurrent(this);
    }
}
