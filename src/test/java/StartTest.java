import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstRunShowsTheLanguagePickerAfterTheStartDelay() throws Exception {
        // the tests' provider.txt ends with a newline, as a text editor leaves it
        Emulator.start();
        assertTrue(Emulator.waitFor(() -> GameEngine.current instanceof LanguageScreen));
        // The engine is running once the picker is shown.
        assertTrue(GameEngine.running);
    }
}
