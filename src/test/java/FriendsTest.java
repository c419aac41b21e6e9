/*
 * Adds Bob as a friend by name after an unknown name is refused, and follows him going offline and
 * back online. It then sends him a private line and checks that a finger lifted past a cell edge
 * in the peep list leaves the menu inactive. Finally it deletes him with keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FriendsTest {

    /** Activates a menu entry, as ScrollListScreen does. */
    static void activate(int actionId, Object arg) {
        // Holding the screen's lock runs the call between two frames, as the game's own threads
        // do.
        synchronized (GameScreen.screen) {
            WorldScreen.getInstance().onValue(actionId, arg);
        }
    }

    @Test
    public void friendsAreAddedByNameFollowedOnlineChattedWithAndDeleted() throws Exception {
        GameServer server = Emulator.enterWorld("Alice");
        RawClient bob = new RawClient(server.getPort(), "bob", "Bob");

        activate(12006, null);
        Emulator.type("Nobody");
        assertTrue(Emulator.waitFor(() -> MessageBanner.visible));
        activate(12006, null);
        Emulator.type("Bob");
        assertTrue(Emulator.waitFor(() -> ContactList.getInstance().names.contains("Bob")));
        assertNull(ContactList.getInstance().findItem("Nobody"));
        int index = ContactList.getInstance().items.indexOf(ContactList.getInstance().findItem("Bob"));
        assertEquals(4, index); // after the four groups

        // Closing Bob's connection must drop him from the list, and a fresh login must bring him
        // back.
        bob.close();
        assertTrue(Emulator.waitFor(() -> !ContactList.getInstance().names.contains("Bob")));
        bob = new RawClient(server.getPort(), "bob", "Bob");
        assertTrue(Emulator.waitFor(() -> ContactList.getInstance().names.contains("Bob")));

        activate(12001, new Integer(index)); // touch: the keyboard opens at once
        Emulator.type("psst");
        Emulator.press(-6);
        DataInputStream line = bob.next(ActionHandler.MSG_CHAT);
        line.readInt();
        assertEquals("Alice", line.readUTF());
        assertEquals("psst", line.readUTF());
        Emulator.press(-7);
        assertFalse(ChatPanel.getInstance().visible);

        // the peep list (Bob, one cell at x 90-149): a finger lifted at 155 between two frames
        activate(12008, null);
        GameScreen.screen.pointerPressed(140, 266);
        Thread.sleep(150);
        GameScreen.screen.pointerReleased(155, 266);
        // The frame counter must move more than 20 ticks, so the game loop has handled the release
        // before the menu is checked.
        int frame = GameEngine.frameTick;
        assertTrue(Emulator.waitFor(() -> GameEngine.frameTick > frame + 20));
        assertFalse(WorldScreen.getInstance().menu.active);

        GameEngine.touchMode = false; // delete is offered on a phone without touch
        activate(WorldScreen.ACTION_FRIENDS, null);
        // Without touch the cursor starts on entry 0, so index presses of 6 reach Bob at entry 4,
        // and fire must remove him.
        for (int i = 0; i < index; i++) {
            Emulator.press(Canvas.KEY_NUM6);
        }
        Emulator.press(Canvas.KEY_NUM5);
        assertNull(ContactList.getInstance().findItem("Bob"));
        server.stop();
    }
}
