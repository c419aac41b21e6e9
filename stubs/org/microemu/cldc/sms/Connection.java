package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the phone's SMS service (JSR 120 "sms://" connections), which cannot be had here.
 * MicroEmulator's Connector.open loads org.microemu.cldc.SCHEME.Connection; the one of the
 * microemu-jsr-120 jar (which serves the javax.wireless.messaging API) opens nothing, and this
 * class, ahead of it on the class path (target/classes), takes its place. Premium SMS is paid:
 * every send fails as unpaid, unless a test sets paid; then the message goes into sent.
 */
public class Connection implements MessageConnection, ClosedConnection {

    public static boolean paid;
    public static final Vector sent = new Vector();

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        Text message = new Text();
        message.setAddress(to);
        return message;
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("premium SMS not paid: " + message.getAddress());
        }
        sent.addElement(message);
    }

    public int numberOfSegments(Message message) {
        // Always 1 here, unlike JSR 120, which counts segments from the payload length.
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("client connection: nothing to receive");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("client connection: nothing to receive");
    }

    /**
     * Empty: sending still works after close, where JSR 120 throws IOException.
     */
    public void close() {
    }

    static final class Text implements TextMessage {

        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
