/*
 * Drives the world menu with keys and taps. The -6 press opens it, two NUM6 presses leave the
 * cursor at 1, and -7 closes it. A tap outside the row also closes it. Dragging the friends row
 * brings the add-friend entry under a tap, which opens a TextBox.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class MenuTest {

    @Test
    public void theLeftSoftKeyOpensTheMenuWhichKeysAndTouchWork() throws Exception {
        GameServer server = Emulator.enterWorld("Alice");
        ScrollListScreen menu = WorldScreen.getInstance().menu;
        Emulator.press(-6);
        assertTrue(menu.active);
        Emulator.press(Canvas.KEY_NUM6);
        Emulator.press(Canvas.KEY_NUM6);
        assertEquals(1, menu.cursor);
        Emulator.press(-7);
        assertFalse(menu.active);

        Emulator.tap(30, 306); // the menu button
        assertTrue(menu.active);
        Emulator.tap(120, 100); // outside the row
        assertFalse(menu.active);
        Emulator.tap(30, 306);
        Emulator.tap(90, 266); // friends
        assertTrue(Emulator.waitFor(() -> WorldScreen.contactsOpen && menu.active));
        // drag the row of 6 (4 groups, add, peep list) left and let the fling settle
        GameScreen.screen.pointerPressed(200, 266);
        // Drag events at x 200, 160, 120 and 80, 100 ms apart, moving the row 120 px left in all.
        for (int x = 200; x >= 80; x -= 40) {
            Thread.sleep(100);
            GameScreen.screen.pointerDragged(x, 266);
        }
        Thread.sleep(100);
        GameScreen.screen.pointerReleased(80, 266);
        // Two seconds for the fling after release to come to rest before the tap.
        Thread.sleep(2000);
        Emulator.tap(150, 266); // now "add friend"
        Display display = Display.getDisplay(GameMidlet.instance);
        assertTrue(Emulator.waitFor(() -> display.getCurrent() instanceof TextBox));
        server.stop();
    }
}
