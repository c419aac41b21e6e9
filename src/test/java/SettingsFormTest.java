/*
 * Saves settings through the form's OK command. It then resets the static values and calls
 * loadSettings as a fresh start would, checking that the values come back and that a new form
 * shows them. Bad input must then leave the saved range unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class SettingsFormTest {

    @Test
    public void savedValuesAreShownAfterTheNextStartAndARefusedNumberShowsTheAlert() throws Exception {
        Emulator.start();
        assertTrue(Emulator.waitFor(() -> GameEngine.current instanceof LanguageScreen));
        Display display = Display.getDisplay(GameMidlet.instance);
        SettingsForm form = new SettingsForm();
        display.setCurrent(form);
        form.distanceField.setString("300.0");
        form.delayField.setString("2000");
        form.speedGauge.setValue(70);
        form.commandAction(form.ok, form);
        assertTrue(Emulator.waitFor(() -> display.getCurrent() == GameScreen.screen));

        // next start: the values as the classes load them, then startApp's loadSettings
        ViewDistance.pickRange = -1.0;
        ViewDistance.switchDelay = 1000L;
        ViewDistance.speedDelay = 0;
        Field gauge = SettingsForm.class.getDeclaredField("gaugeValue");
        gauge.setAccessible(true);
        // gaugeValue is private and static, so reflection resets it to 100. A gauge saved at 70
        // must come back as a speedDelay of 30.
        gauge.setInt(null, 100);
        SettingsForm.loadSettings();
        assertEquals(300.0, ViewDistance.pickRange, 0);
        assertEquals(2000L, ViewDistance.switchDelay);
        assertEquals(30, ViewDistance.speedDelay);
        // A new form reads the loaded values into its fields and its gauge.
        SettingsForm shown = new SettingsForm();
        assertEquals(70, shown.speedGauge.getValue());
        assertEquals("300.0", shown.distanceField.getString());
        assertEquals("2000", shown.delayField.getString());

        display.setCurrent(shown);
        shown.distanceField.setString("3x");
        // "3x" is not a number, so OK shows an Alert and pickRange keeps 300.0.
        shown.commandAction(shown.ok, shown);
        assertTrue(Emulator.waitFor(() -> display.getCurrent() instanceof Alert));
        assertEquals(300.0, ViewDistance.pickRange, 0);

        // a good range with an empty delay is not taken either
        shown.distanceField.setString("500.0");
        shown.delayField.setString("");
        shown.commandAction(shown.ok, shown);
        // 500.0 alone would be valid, so the unchanged 300.0 shows that the empty delay blocked
        // the save.
        assertEquals(300.0, ViewDistance.pickRange, 0);
    }
}
