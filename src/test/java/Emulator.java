import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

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

    /** Logs in, creates the character in slot 0 and enters the world with it. */
    public static GameServer enterWorld(String name) throws Exception {
        GameServer server = login();
        waitFor(() -> GameEngine.current == MainMenuScreen.getInstance());
        create(0, name);
        tapSlot(0);
        waitFor(() -> GameEngine.current == WorldScreen.getInstance() && !GameEngine.waiting);
        return server;
    }

    /** Runs the change between two frames of the game, as the reader thread does. */
    public static void inFrame(Runnable change) {
        synchronized (GameScreen.screen) {
            change.run();
        }
    }

    /** A chat line as the chat panel sends it. */
    public static void say(String line) throws InterruptedException {
        inFrame(() -> WorldScreen.getInstance().sendChat(line, null));
        Thread.sleep(200);
    }

    /** In the open ScrollListScreen row: key 6 moves the cursor to the entry (from none with touch), fire activates it. */
    public static void activate(int entry) throws InterruptedException {
        for (int i = GameEngine.touchMode ? -1 : 0; i < entry; i++) {
            press(Canvas.KEY_NUM6);
        }
        press(Canvas.KEY_NUM5);
    }

    /** From now on the client's requests go into the returned bytes instead of to the server. */
    public static ByteArrayOutputStream captureRequests() throws Exception {
        ByteArrayOutputStream requests = new ByteArrayOutputStream();
        Field out = ActionHandler.class.getDeclaredField("out");
        out.setAccessible(true);
        out.set(ActionHandler.getInstance(), new DataOutputStream(requests));
        return requests;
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
