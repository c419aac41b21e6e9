/*
 * Creates Alice in slot 0 and Bob in slot 1, then taps slot 1. The world must open with the local
 * player named Bob, so the tapped slot and not the first one picks the character, and no dialog
 * may stay open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CharacterSelectionTest {

    @Test
    public void aNamedSlotEntersTheWorldWithTheServersCharacter() throws Exception {
        GameServer server = Emulator.login();
        assertTrue(Emulator.waitFor(() -> GameEngine.current == MainMenuScreen.getInstance()));
        Emulator.create(0, "Alice");
        Emulator.create(1, "Bob");
        Emulator.tapSlot(1);
        assertTrue(Emulator.waitFor(() -> GameEngine.current == WorldScreen.getInstance()));
        assertEquals("Bob", GameCharacter.getLocalPlayer().displayName);
        assertEquals(null, GameEngine.currentDialog);
        server.stop();
    }
}
