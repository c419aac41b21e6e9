/*
 * Drives the emulated game through the * key and the clicker form: a malformed key list must leave
 * the clicker off and the form shown, a valid list must return to the game and set both key flags,
 * and Stop must end the key presses.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBoxes;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class AutoClickerTest {

    @Test
    public void startPressesTheKeysIntoTheGameStopEndsItAndMalformedKeysStartNothing() throws Exception {
        Emulator.start();
        assertTrue(Emulator.waitFor(() -> GameEngine.current instanceof LanguageScreen));
        synchronized (GameScreen.screen) {
            new Constants().show(); // a bare screen: the keys stay as they come
        }
        Display display = Display.getDisplay(GameMidlet.instance);
        Emulator.press(Canvas.KEY_STAR);
        assertTrue(Emulator.waitFor(() -> display.getCurrent() instanceof Form));
        Form form = (Form) display.getCurrent();
        ((TextField) form.get(1)).setString("52:0,54");
        // The second pair has no seconds part, so starting must fail and leave the form open.
        TextBoxes.press(display, "Start");
        Thread.sleep(200);
        assertFalse(GameScreen.screen.auto);
        assertSame(form, display.getCurrent());

        ((TextField) form.get(1)).setString("52:0,54:0");
        TextBoxes.press(display, "Start");
        assertTrue(Emulator.waitFor(() -> display.getCurrent() == GameScreen.screen));
        assertTrue(Emulator.waitFor(() -> GameEngine.keys[4] && GameEngine.keys[6]));

        Emulator.press(Canvas.KEY_STAR);
        assertTrue(Emulator.waitFor(() -> display.getCurrent() == form));
        TextBoxes.press(display, "Stop");
        assertFalse(GameScreen.screen.auto);
        // Waits for the clicker thread to see auto turned off before the flags are cleared; any
        // later press would set them again within the next 500 ms.
        Thread.sleep(300);
        GameEngine.clearKeys();
        Thread.sleep(500);
        assertFalse(GameEngine.keys[4] || GameEngine.keys[6]);
    }
}
