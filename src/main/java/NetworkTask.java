import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends an SMS in its own thread, then activates the yes or the no item.
 */
public final class NetworkTask implements Runnable {

    public String url;
    public String title;
    public String address;
    public MenuItem yesItem;
    public MenuItem noItem;

    public NetworkTask(String url, String title, String address, MenuItem yesItem, MenuItem noItem) {
        this.url = url;
        this.title = title;
        this.address = address;
        this.yesItem = yesItem;
        this.noItem = noItem;
    }

    /**
     * Sends the title as a text message to the sms:// address (JSR 120); a message not sent
     * (unpaid, refused, no network) activates the no item.
     */
    public void run() {
        MenuItem done = noItem;
        try {
            MessageConnection connection = (MessageConnection) Connector.open(address);
            try {
                TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(title);
                connection.send(message);
                done = yesItem;
            } finally {
                connection.close();
            }
        } catch (Exception ex) {
        }
        synchronized (GameScreen.screen) {
            done.activate();
        }
    }
}
