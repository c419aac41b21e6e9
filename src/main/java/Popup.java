/**
 * The open popup, if any.
 */
public final class Popup {

    public static Popup current;
}
