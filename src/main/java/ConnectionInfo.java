/**
 * Holds two coordinate values.
 */
public final class ConnectionInfo {

    private static ConnectionInfo instance;

    public int x;
    public int y;

    /**
     * The one instance, created on first use, so that a value written through one call is read
     * through the next.
     *
     * @return the ConnectionInfo
     */
    public static ConnectionInfo getInstance() {
        if (instance == null) {
            instance = new ConnectionInfo();
        }
        return instance;
    }
}
