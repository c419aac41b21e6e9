import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextBoxes;

import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator headless, on the system class loader so that the tests see the
 * program's statics, with the JAD of stubs/ (Server-Host 127.0.0.1), and waits for conditions of the
 * running program.
 */
public final class Emulator {

    public interface Condition {
        boolean holds();
    }

    public static void start() {
        Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", "stubs/game.jad",
                "--resizableDevice", "240", "320", "GameMidlet"});
    }

    /** Starts the game with the stand-in server on a free loopback port, and logs in. */
    public static GameServer login() throws Exception {
        GameServer server = new GameServer(0);
        server.start();
        GameMidlet.port = server.getPort();
        start();
        waitFor(() -> GameEngine.current instanceof LanguageScreen);
        press(Canvas.KEY_NUM5);
        waitFor(() -> GameEngine.current == GameEngine.startScreen);
        press(Canvas.KEY_NUM5);
        return server;
    }

    /** Taps a slot of the character selection: with touch on a 240-pixel screen the 74-pixel slots
     * start at x 3, 80 pixels apart, centred on the screen's middle line. */
    public static void tapSlot(int slot) throws InterruptedException {
        tap(40 + 80 * slot, GameEngine.halfHeight);
    }

    public static void tap(int x, int y) throws InterruptedException {
        GameScreen.screen.pointerPressed(x, y);
        Thread.sleep(150);
        GameScreen.screen.pointerReleased(x, y);
        Thread.sleep(100);
    }

    /** Logs in, creates the character in slot 0 and enters the world with it. */
    public static GameServer enter(String name) throws Exception {
        GameServer server = login();
        waitFor(() -> GameEngine.current == MainMenuScreen.getInstance());
        create(0, name);
        tapSlot(0);
        waitFor(() -> GameEngine.current == GameEngine2.getInstance());
        return server;
    }

    /** Types the text in the TextBox that shows and presses OK. */
    public static void type(String text) throws InterruptedException {
        Display display = Display.getDisplay(GameMidlet.instance);
        waitFor(() -> display.getCurrent() instanceof TextBox);
        TextBoxes.type(display, text, Strings.okLabel);
        Thread.sleep(150);
    }

    /** From the character selection: opens the empty slot, types the name in the text box, creates. */
    public static void create(int slot, String name) throws InterruptedException {
        tapSlot(slot);
        waitFor(() -> GameEngine.current instanceof CharacterCreateScreen);
        press(-6);
        Display display = Display.getDisplay(GameMidlet.instance);
        waitFor(() -> display.getCurrent() instanceof TextBox);
        TextBoxes.type(display, name, Strings.okLabel);
        press(Canvas.KEY_NUM5);
        waitFor(() -> GameEngine.current == MainMenuScreen.getInstance() && name.equals(MainMenuScreen.getInstance().names[slot]));
    }

    public static void press(int keyCode) throws InterruptedException {
        GameScreen.screen.keyPressed(keyCode);
        Thread.sleep(150);
    }

    public static boolean waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
