import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * One received message's payload.
 */
public final class StreamHolder {

    private DataInputStream input;

    public StreamHolder(byte[] data) {
        this.input = new DataInputStream(new ByteArrayInputStream(data));
    }

    public DataInputStream getInput() {
        return input;
    }
}
