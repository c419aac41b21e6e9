/**
 * Sends an SMS or opens a connection in its own thread, then activates the yes or the no item.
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

    // SMS and web page (later job)
    public void run() {
    }
}
