package javax.microedition.lcdui;

/**
 * Types into the TextBox on the display and presses its command, as a user does on the phone.
 */
public final class TextBoxes {

    public static void type(Display display, String text, String commandLabel) {
        TextBox box = (TextBox) display.getCurrent();
        box.setString(text);
        for (int i = 0; i < box.getCommands().size(); i++) {
            Command command = (Command) box.getCommands().elementAt(i);
            if (command.getLabel().equals(commandLabel)) {
                box.getCommandListener().commandAction(command, box);
            }
        }
    }
}
