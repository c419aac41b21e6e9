/*
 * Logs in, creates two characters, leaves to the start screen and comes back, checking that the
 * menu's name slots are refilled from the server's list in slot order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LoginTest {

    @Test
    public void logInListsTheAccountsCharactersAndBackReturnsToTheStartScreen() throws Exception {
        GameServer server = Emulator.login();
        MainMenuScreen menu = MainMenuScreen.getInstance();
        assertTrue(Emulator.waitFor(() -> GameEngine.current == menu));
        Emulator.create(0, "Alice");
        Emulator.create(1, "Bob");

        Emulator.press(-7);
        assertTrue(Emulator.waitFor(() -> GameEngine.current == GameEngine.startScreen));
        // Cleared so that the wait below passes only once a fresh character list has filled the
        // slots.
        menu.names[0] = null;
        Emulator.press(Canvas.KEY_NUM5);
        assertTrue(Emulator.waitFor(() -> GameEngine.current == menu && menu.names[0] != null));
        assertEquals("Alice", menu.names[0]);
        assertEquals("Bob", menu.names[1]);
        // The third slot is empty on the server, so it stays null.
        assertEquals(null, menu.names[2]);
        server.stop();
    }
}
