/**
 * Static engine state: screen size, input, dialogs, the current screen and the start of the game.
 */
public class GameEngine {

    /**
     * Set by init; getInstance returns null before init runs.
     */
    private static GameEngine instance;

    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;
    public static int screenMode;
    public static boolean touchMode;
    public static boolean simpleUi;
    public static boolean running;
    public static boolean waiting;
    public static boolean noEffects;
    public static boolean pvpOn;
    public static boolean regenOn;
    public static int frameTick;

    /** Key presses since the screen last cleared them, by game key (2/4/6/8, 5 fire, 12/13 soft keys). */
    public static boolean[] keys = new boolean[14];
    public static int pointerX;
    public static int pointerY;
    public static boolean pointerDown;
    public static boolean pointerPressed;
    public static boolean pointerDragged;
    public static boolean pointerReleased;
    public static boolean pointerTapped;

    /**
     * Can be any object: Constants.paint shows its toString in a panel while it is non-null, and
     * showWaitDialog stores plain text here.
     */
    public static Object currentDialog;
    public static Constants current;
    public static Constants startScreen;
    public static WorldScreen mainHandler;
    public static LanguageTimer timer;
    /**
     * Both threads are built once, and a Java thread can be started only once, so each can switch
     * screens one time.
     */
    public static Thread languageTask = new LanguageTask(false);
    public static Thread languagePickerTask = new LanguageTask(true);

    /**
     * Background colours by id; setBackground ids past the end wrap around, so id 9 gives the
     * first colour.
     */
    private static final int[] BACKGROUNDS = {0x203040, 0x87CEEB, 0x6CA6CD, 0xF4A460, 0x4682B4, 0x4682B4, 0x4682B4, 0x2F4F4F, 0x8FBC8F};
    private static int background;

    public static GameEngine getInstance() {
        return instance;
    }

    public void init() {
        instance = this;
        // GameScreen.screen must already exist, because the screen size and touch support are read
        // from it.
        screenWidth = GameScreen.screen.getWidth();
        screenHeight = GameScreen.screen.getHeight();
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
        touchMode = GameScreen.screen.hasPointerEvents();
        mainHandler = WorldScreen.getInstance();
        reloadUi();
        // running is set before the loop thread starts, because GameScreen.run leaves at once when
        // it is false.
        running = true;
        new Thread(GameScreen.screen).start();
    }

    /** Sets the stored language. */
    public static void initLanguage() {
        // Read from the key "indLanguage", 0 when missing; the texts load before the start screen
        // is rebuilt so that it shows the new language.
        Strings.languageIndex = (byte) Settings.get().getInt("indLanguage", 0);
        Strings.load();
        reloadUi();
    }

    /** Builds again what shows texts of the language. */
    public static void reloadUi() {
        startScreen = new StartScreen();
    }

    public static void clearKeys() {
        for (int i = 0; i < keys.length; i++) {
            keys[i] = false;
        }
    }

    /**
     * Only the one-frame events are reset; pointerDown and the coordinates stay, so a finger held
     * across a screen change still counts as down.
     */
    public static void clearPointer() {
        pointerPressed = false;
        pointerDragged = false;
        pointerReleased = false;
        pointerTapped = false;
    }

    public static void resetInput() {
        clearKeys();
        clearPointer();
    }

    public static boolean isPointerIn(int x, int y, int width, int height) {
        // The range is half-open: x 10 with width 5 covers 10 to 14.
        return pointerX >= x && pointerX < x + width && pointerY >= y && pointerY < y + height;
    }

    public static void setBackground(int id) {
        background = id;
    }

    public static void paintBackground(GraphicsCanvas canvas) {
        canvas.setColor(BACKGROUNDS[background % BACKGROUNDS.length]);
        canvas.fillRect(0, 0, screenWidth, screenHeight);
        canvas.setColor(0x2E5E2E);
        // A strip over the lower quarter; its height is taken as the rest of the screen so integer
        // division leaves no gap. For example, a screen height of 321 starts the strip at 240 with
        // height 81.
        canvas.fillRect(0, screenHeight * 3 / 4, screenWidth, screenHeight - screenHeight * 3 / 4);
    }

    public static void drawIcon(int x, int y, GraphicsCanvas canvas) {
        canvas.setColor(0xFFCC00);
        canvas.fillRect(x - 4, y - 4, 8, 8);
    }

    public static void showWaitDialog(String text) {
        currentDialog = text;
    }

    /**
     * The local player entered a zone: the world is emptied and waits, with the wait dialog, for
     * the next map from the server (ActionHandler.MSG_MAP), which reads it and places the player.
     */
    public static void openMap() {
        // The lists and the map are emptied before waiting, so nothing from the old map is drawn
        // or hit while the next one loads.
        WorldScreen.clearLists();
        HudData.clear();
        waiting = true;
        showWaitDialog(Strings.waitText);
    }

    public static void refreshView() {
        WorldScreen.refreshView();
    }

    /** Dust at the feet, blown toward facing. */
    public final void spawnDust(int facing, int x, int y) {
        // Unlike its static neighbours this is an instance method, so it is called through
        // getInstance after init.
        Effects.play(WorldScreen.DUST, x, y, 1, (byte) facing);
    }

    public static void spawnSplash(int x, int y) {
        Effects.play(WorldScreen.SPLASH, x, y, 1);
    }

    /** The task the language timer starts; starting it ends the timer. */
    private static final class LanguageTask extends Thread {

        private final boolean picker;

        LanguageTask(boolean picker) {
            this.picker = picker;
        }

        /**
         * Clearing timer stops GameScreen.run from ticking it again; the thread then runs on its
         * own.
         */
        public final synchronized void start() {
            timer = null;
            super.start();
        }

        public final void run() {
            // Holds the same monitor as the frame loop and paint, so the screen switch never lands
            // in the middle of an update or a paint.
            synchronized (GameScreen.screen) {
                if (picker) {
                    new LanguageScreen().show();
                } else {
                    startScreen.show();
                }
            }
        }
    }
}
