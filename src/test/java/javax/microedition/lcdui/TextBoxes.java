package javax.microedition.lcdui;

/**
 * Types into the TextBox on the display and presses a command of the screen shown, as a user does
 * on the phone.
 */
public final class TextBoxes {

    /**
     * Throws ClassCastException when the current screen is not a TextBox.
     */
    public static void type(Display display, String text, String commandLabel) {
        ((TextBox) display.getCurrent()).setString(text);
        press(display, commandLabel);
    }

    public static void press(Display display, String commandLabel) {
        Displayable box = display.getCurrent();
        for (int i = 0; i < box.getCommands().size(); i++) {
            Command command = (Command) box.getCommands().elementAt(i);
            // Every command with that label is run, not only the first.
            if (command.getLabel().equals(commandLabel)) {
                box.getCommandListener().commandAction(command, box);
            }
        }
    }
}
