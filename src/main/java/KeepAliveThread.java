/**
 * Sends StringDecoder.lag[25] every 15 seconds while HeartbeatSender.enabled is true.
 */
public class KeepAliveThread extends Thread {
    public void run() {
        while (HeartbeatSender.enabled) {
            ActionHandler.getInstance().sendChat(StringDecoder.lag[25]);
            try {
                Thread.sleep(15000L);
            } catch (Exception ex) {
            }
        }
    }
}
