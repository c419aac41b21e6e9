/*
 * Binds a server socket to get a free port and closes it at once, so the game's connection to that
 * port fails. After the language pick and the start screen's confirm, a banner must show, no
 * dialog may be open and the start screen must stay current.
 */
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ConnectionFailureTest {

    @Test
    public void aFailedConnectionShowsANoticeAndStaysOnTheStartScreen() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        GameMidlet.port = closed.getLocalPort();
        closed.close();
        Emulator.start();
        Emulator.waitFor(() -> GameEngine.current instanceof LanguageScreen);
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.waitFor(() -> GameEngine.current == GameEngine.startScreen);
        Emulator.press(Canvas.KEY_NUM5);
        assertTrue(Emulator.waitFor(() -> MessageBanner.visible));
        assertTrue(GameEngine.currentDialog == null);
        assertTrue(GameEngine.current == GameEngine.startScreen);
    }
}
