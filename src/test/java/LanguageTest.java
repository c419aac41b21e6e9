import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void pickedLanguageIsStoredAndTheNextStartSkipsThePicker() throws Exception {
        Emulator.start();
        assertTrue(Emulator.waitFor(() -> GameEngine.current instanceof LanguageScreen));
        String vietnameseBack = Strings.backLabel;

        // a direction key moves the highlight to the other language (with touch, the first press
        // highlights the first one); fire confirms
        for (int presses = GameEngine.touchMode ? 2 : 1; presses > 0; presses--) {
            GameScreen.screen.keyPressed(Canvas.KEY_NUM6);
            // The pause gives each key time to be handled before the next one.
            Thread.sleep(200);
        }
        GameScreen.screen.keyPressed(Canvas.KEY_NUM5);
        assertTrue(Emulator.waitFor(() -> GameEngine.current == GameEngine.startScreen));
        assertEquals(1, Strings.languageIndex);
        assertEquals("Back", Strings.backLabel);
        assertTrue(!vietnameseBack.equals(Strings.backLabel));

        // next start: the settings are read again from RMS, and the timer goes to the start screen
        Field stored = Settings.class.getDeclaredField("instance");
        stored.setAccessible(true);
        stored.set(null, null);
        // Resetting to language 0 means the checks at the end pass only if the stored choice is
        // read back.
        Strings.languageIndex = 0;
        Strings.load();
        // With no current screen and a fresh timer, the start is played again.
        GameEngine.current = null;
        LanguageTimer.reset();
        GameEngine.timer = new LanguageTimer();
        assertTrue(Emulator.waitFor(() -> GameEngine.current == GameEngine.startScreen));
        assertEquals(1, Strings.languageIndex);
        assertEquals("Back", Strings.backLabel);
    }
}
