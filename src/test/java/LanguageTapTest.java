import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageTapTest {

    @Test
    public void tapOnALanguagePicksItAndShowsTheStartScreen() throws Exception {
        Emulator.start();
        assertTrue(Emulator.waitFor(() -> GameEngine.current instanceof LanguageScreen));
        // the 175-pixel panel is centred; its rows of 35 pixels start 45 below its top: the second
        // row is about 10 pixels below the centre of the screen
        int x = GameEngine.halfWidth;
        int y = GameEngine.halfHeight + 10;
        GameScreen.screen.pointerPressed(x, y);
        GameScreen.screen.pointerReleased(x, y);
        assertTrue(Emulator.waitFor(() -> GameEngine.current == GameEngine.startScreen));
        // The second row is language index 1.
        assertEquals(1, Strings.languageIndex);
        // Picking a language stores it in the settings under "indLanguage".
        assertTrue(Settings.indexOf("indLanguage") >= 0);
    }
}
