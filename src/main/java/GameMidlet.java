import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import ixtatec.microedition.midlet.MiDlet;

import javax.microedition.lcdui.Display;

public class GameMidlet extends MiDlet {

    public static String host1 = "192.168.1.150";
    public static String host2 = "203.0.113.1";
    public static String host3 = "203.0.113.2";
    public static String host4 = "203.0.113.3";
    public static String host5 = "203.0.113.4";
    public static String host6 = "203.0.113.5";
    public static byte mode = 0;
    public static int port = 14444;
    public static String token = "";
    public static byte providerId = 0;
    public static String agentName;
    public static GameMidlet instance;

    protected void destroyApp(boolean unconditional) {
    }
    public GameMidlet() {
        GameScreen.screen = new GameScreen();
        Config.getInstance().load(Settings.get());
        instance = this;
        new GameEngine().init();
        agentName = readResource("agent.txt").trim();
        String provider = readResource("provider.txt").trim();
        if (provider.length() > 0) {
            providerId = Byte.parseByte(provider);
        }
        LanguageTimer.reset();
        GameEngine.timer = new LanguageTimer();
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(GameScreen.screen);
        SettingsForm.loadSettings();
    }

    public final void exitGame() {
        GameEngine.running = false;
        System.gc();
        notifyDestroyed();
    }

    public static void runTask(String title, String url, MenuItem yesItem, MenuItem noItem) {
        new Thread(new NetworkTask(url, title, url, yesItem, noItem)).start();
    }

    private String readResource(String name) {
        InputStream is = getClass().getResourceAsStream("/" + name);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = is.read(); b != -1; b = is.read()) {
                bytes.write(b);
            }
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception ex) {
        } finally {
            try {
                is.close();
            } catch (Exception ex) {
            }
        }
        return "";
    }
}
