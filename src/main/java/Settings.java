import javax.microedition.rms.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Persistent key/value store of int values, kept in one RMS record.
 */
public final class Settings {

    private static final String STORE = "settings";
    private static Settings instance;

    private final Vector keys = new Vector();
    private final Vector values = new Vector();

    public static Settings get() {
        if (instance == null) {
            instance = new Settings();
            instance.read();
        }
        return instance;
    }

    /** Position of the key in the store, -1 when it was never saved. */
    public static int indexOf(String key) {
        return get().keys.indexOf(key);
    }

    public static void saveInt(String key, byte value) {
        get().setInt(key, value);
    }

    public static void flush() {
        get().write();
    }

    public final int getInt(String key, int defaultValue) {
        int i = keys.indexOf(key);
        return i < 0 ? defaultValue : ((Integer) values.elementAt(i)).intValue();
    }

    public final void setInt(String key, int value) {
        int i = keys.indexOf(key);
        if (i < 0) {
            keys.addElement(key);
            values.addElement(new Integer(value));
        } else {
            values.setElementAt(new Integer(value), i);
        }
    }

    private void read() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                for (int n = in.readInt(); n > 0; n--) {
                    keys.addElement(in.readUTF());
                    values.addElement(new Integer(in.readInt()));
                }
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void write() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(keys.size());
            for (int i = 0; i < keys.size(); i++) {
                out.writeUTF((String) keys.elementAt(i));
                out.writeInt(((Integer) values.elementAt(i)).intValue());
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
