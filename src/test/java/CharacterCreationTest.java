/*
 * Logs in, opens slot 1 and confirms without typing a name. The server's refusal must show as a
 * banner with its text, with no dialog left open, and slot 0 must still be empty back in the menu.
 * Creating "Alice" in slot 0 must then fill that slot's name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CharacterCreationTest {

    @Test
    public void anEmptyNameIsRefusedByTheServerAndATypedNameIsCreated() throws Exception {
        GameServer server = Emulator.login();
        assertTrue(Emulator.waitFor(() -> GameEngine.current == MainMenuScreen.getInstance()));
        Emulator.tapSlot(1);
        assertTrue(Emulator.waitFor(() -> GameEngine.current instanceof CharacterCreateScreen));
        assertFalse(MessageBanner.visible);
        Emulator.press(Canvas.KEY_NUM5); // the empty name goes to the server, which refuses it
        assertTrue(Emulator.waitFor(() -> MessageBanner.visible));
        // The banner text is private, so it is read by reflection from the static field.
        Field message = MessageBanner.class.getDeclaredField("message");
        message.setAccessible(true);
        assertEquals("The name is empty.", message.get(null));
        assertEquals(null, GameEngine.currentDialog);
        Emulator.press(-7);
        assertTrue(Emulator.waitFor(() -> GameEngine.current == MainMenuScreen.getInstance()));
        assertEquals(null, MainMenuScreen.getInstance().names[0]);

        Emulator.create(0, "Alice");
        assertEquals("Alice", MainMenuScreen.getInstance().names[0]);
        server.stop();
    }
}
