/*
 * Opens the brightness form from the game through the * key and the Light command, and checks that
 * moving its first gauge sets the backlight level and updates the second gauge. It then returns
 * with Back, which Kalvaz.commandAction handles by showing the game again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.DeviceControl;

import ixtatec.microedition.lcdui.Formk;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextBoxes;

import org.junit.Test;

public class BrightnessTest {

    @Test
    public void theGaugesOfTheFormOpenedFromTheGameSetTheBacklight() throws Exception {
        Emulator.start();
        assertTrue(Emulator.waitFor(() -> GameEngine.current instanceof LanguageScreen));
        Display display = Display.getDisplay(GameMidlet.instance);
        Emulator.press(Canvas.KEY_STAR);
        assertTrue(Emulator.waitFor(() -> display.getCurrent() != GameScreen.screen));
        TextBoxes.press(display, "Light");
        assertTrue(Emulator.waitFor(() -> display.getCurrent() instanceof Formk));
        Formk form = (Formk) display.getCurrent();
        Gauge fine = (Gauge) form.get(0);
        fine.setValue(73);
        // MIDP does not notify item listeners when code calls setValue, so the change is passed on
        // by hand.
        form.itemStateChanged(fine);
        assertEquals(73, DeviceControl.lightLevel);
        assertEquals(7, ((Gauge) form.get(1)).getValue());

        TextBoxes.press(display, "Back");
        assertTrue(Emulator.waitFor(() -> display.getCurrent() == GameScreen.screen));
    }
}
