import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * One-line text field drawn inside a Canvas screen; its text is typed in a native TextBox.
 */
public final class InputScreen {

    /** The MIDlet whose Display shows the TextBox, and the screen to return to. */
    public static MIDlet midlet;
    public static Displayable previousScreen;

    public int x;
    public int y;
    public int width;
    public int height;
    public String mode = "";
    public boolean rounded;
    public boolean active = true;

    private String text = "";
    private int maxLength = 40;
    private int chatIndex;
    /** The text left in each other chat, by chat index. */
    private Hashtable chatTexts = new Hashtable();

    public InputScreen() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /** Keeps the text of the chat left and shows the text left in this chat ("" for none). */
    public void setChatIndex(int chatIndex) {
        chatTexts.put(new Integer(this.chatIndex), text);
        this.chatIndex = chatIndex;
        String left = (String) chatTexts.get(new Integer(chatIndex));
        text = left != null ? left : "";
    }

    /** Removes the last character. */
    public void backspace() {
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }
    }

    /** Text typed in the TextBox and confirmed with OK. */
    public void submit(String text) {
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        this.text = text;
    }

    /** Opens the native TextBox; TextBoxCommandListener brings the game screen back. */
    public void showKeyboard() {
        midlet = GameMidlet.instance;
        previousScreen = GameScreen.screen;
        TextBox box = new TextBox(mode, text, maxLength, TextField.ANY);
        box.addCommand(new Command(Strings.okLabel, Command.OK, 1));
        box.addCommand(new Command(Strings.cancelLabel, Command.CANCEL, 2));
        box.setCommandListener(new TextBoxCommandListener(this, box));
        active = false;
        Display.getDisplay(midlet).setCurrent(box);
    }

    public void draw(GraphicsCanvas g) {
        g.setColor(0xFFFFFF);
        if (rounded) {
            g.fillRoundRect(x, y, width, height, 6, 6);
        } else {
            g.fillRect(x, y, width, height);
        }
        g.setColor(0x404040);
        if (rounded) {
            g.drawRoundRect(x, y, width, height, 6, 6);
        } else {
            g.drawRect(x, y, width, height);
        }
        // the end of the text when it is wider than the box
        String shown = text;
        while (shown.length() > 0 && Fonts.chatFont.stringWidth(shown) > width - 8) {
            shown = shown.substring(1);
        }
        if (active && GameEngine.frameTick / 5 % 2 == 0) {
            shown = shown + "|";
        }
        Fonts.chatFont.drawString(g, shown, x + 3, y + 1, 0);
    }
}
