import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CharacterCreationTest {

    @Test
    public void anEmptyNameIsRefusedAndATypedNameIsCreatedByTheServer() throws Exception {
        GameServer server = Emulator.login();
        assertTrue(Emulator.waitFor(() -> GameEngine.current == MainMenuScreen.getInstance()));
        Emulator.tapSlot(1);
        assertTrue(Emulator.waitFor(() -> GameEngine.current instanceof CharacterCreateScreen));
        Emulator.press(Canvas.KEY_NUM5);
        assertTrue(MessageBanner.visible);
        assertEquals(null, GameEngine.currentDialog);
        Emulator.press(-7);
        assertTrue(Emulator.waitFor(() -> GameEngine.current == MainMenuScreen.getInstance()));
        assertEquals(null, MainMenuScreen.getInstance().names[0]);

        Emulator.create(0, "Alice");
        assertEquals("Alice", MainMenuScreen.getInstance().names[0]);
        server.stop();
    }
}
