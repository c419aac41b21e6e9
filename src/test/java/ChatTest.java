/*
 * With Alice in the world and a raw second client Bob on the same map, both chat directions are
 * checked. A line Alice types must show as her bubble, appear in the ticker as "Alice: ..." and
 * reach Bob with her id, name and text. A line Bob sends must show as his bubble and in the
 * ticker.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ChatTest {

    /** The line the ticker shows now. */
    static String ticker() {
        try {
            // The ticker's current label is private, so it is read by reflection, and any
            // reflection failure is rethrown as an AssertionError so the test fails at once.
            Field current = MessageTicker.class.getDeclaredField("current");
            current.setAccessible(true);
            TextLabel label = (TextLabel) current.get(null);
            return label == null ? null : label.text;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void linesGoToThePlayersOnTheMapAndShowAsBubblesAndInTheTicker() throws Exception {
        GameServer server = Emulator.enterWorld("Alice");
        RawClient bob = new RawClient(server.getPort(), "bob", "Bob");
        assertTrue(Emulator.waitFor(() -> WorldScreen.findPlayer(bob.charId) != null));
        GameCharacter bobInWorld = WorldScreen.findPlayer(bob.charId);
        GameCharacter me = GameCharacter.getLocalPlayer();

        Emulator.press(-6);
        Emulator.press(Canvas.KEY_NUM6);
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.type("hello bob");
        assertTrue(Emulator.waitFor(() -> ChatPanel.getInstance().visible));
        Emulator.press(-6);
        assertTrue(Emulator.waitFor(() -> me.chatBubble.equals("hello bob")));
        assertTrue(Emulator.waitFor(() -> "Alice: hello bob".equals(ticker())));
        // The chat message carries, in this order, the sender's id, the sender's name and the
        // text.
        DataInputStream line = bob.next(ActionHandler.MSG_CHAT);
        assertEquals(me.charId, line.readInt());
        assertEquals("Alice", line.readUTF());
        assertEquals("hello bob", line.readUTF());

        bob.send(ActionHandler.CMD_CHAT, "hi alice");
        assertTrue(Emulator.waitFor(() -> bobInWorld.chatBubble.equals("hi alice")));
        assertTrue(Emulator.waitFor(() -> "Bob: hi alice".equals(ticker())));
        server.stop();
    }
}
