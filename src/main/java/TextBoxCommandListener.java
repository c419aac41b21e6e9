import ixtatec.microedition.lcdui.Kalvaz;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class TextBoxCommandListener implements CommandListener {

    private InputScreen owner;
    private final TextBox inputBox;

    TextBoxCommandListener(InputScreen owner, TextBox inputBox) {
        this.owner = owner;
        this.inputBox = inputBox;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getLabel().equals(Strings.okLabel)) {
            owner.submit(inputBox.getString());
        }
        Display.getDisplay(InputScreen.midlet).setCurrent(InputScreen.previousScreen);
        ((Kalvaz) InputScreen.previousScreen).setFullScreenMode(true);
        owner.active = true;
    }
}
