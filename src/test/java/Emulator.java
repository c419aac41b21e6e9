import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator headless, on the system class loader so that the tests see the
 * program's statics, and waits for conditions of the running program.
 */
public final class Emulator {

    public interface Condition {
        boolean holds();
    }

    public static void start() {
        Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "GameMidlet"});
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
