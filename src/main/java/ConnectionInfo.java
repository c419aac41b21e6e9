/**
 * Holds two coordinate values.
 */
public final class ConnectionInfo {

    private static ConnectionInfo instance;

    public int hostCode;
    public int hostPort;

    /**
     * Replaces the stored instance with a new one and returns it.
     *
     * @return the new ConnectionInfo
     */
    public static ConnectionInfo getInstance() {
        instance = new ConnectionInfo();
        return instance;
    }
}
