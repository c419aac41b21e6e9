/*
 * Holds the auto-clicker settings and the four commands that Kalvaz.commandAction tells apart by
 * identity; the form only collects input, and the listener passed in reads it and acts on it.
 */
package ixtatec.microedition.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Auto-clicker settings: the loop time in ms, and the keys as code:seconds pairs separated by commas.
 */
class KalvazForm extends Form {

    TextField loopTimeField;
    TextField keysField;
    Command start = new Command("Start", Command.OK, 1);
    Command stop = new Command("Stop", Command.STOP, 2);
    Command light = new Command("Light", Command.SCREEN, 3);
    Command back = new Command("Back", Command.BACK, 4);

    KalvazForm(CommandListener listener) {
        super("Auto");
        append(loopTimeField = new TextField("ms", "100", 6, TextField.NUMERIC));
        // Appended second, so it is item 1 of the form; a comma list such as "52:0,54:0" gives two
        // keys.
        append(keysField = new TextField("key:s", "53:1", 100, TextField.ANY));
        addCommand(start);
        addCommand(stop);
        addCommand(light);
        addCommand(back);
        setCommandListener(listener);
    }
}
