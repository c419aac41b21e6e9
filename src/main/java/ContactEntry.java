import java.util.Vector;

/**
 * Entry of the contact list: a group (type 0, 1, 3, 4) or a user contact (type 2).
 */
public final class ContactEntry {

    public String name;
    public int type;
    /**
     * Starts empty, and addLine appends in order.
     */
    public Vector lines = new Vector();
    public String online;
    public String donator;

    public ContactEntry(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public void addLine(String line) {
        lines.addElement(line);
    }

    /**
     * Online and donator stay null until this is called.
     */
    public void setDetails(String online, String donator) {
        this.online = online;
        this.donator = donator;
    }
}
