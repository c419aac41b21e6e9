/**
 * Walks the entries with a non-zero position and restarts itself while the sender is running.
 */
public final class PingLoop implements Runnable {
    public final void run() {
        for (int i = 0; i < WorldScreen.monsters.size() && HeartbeatSender.enabled; i++) {
            Monster monster = (Monster) WorldScreen.monsters.elementAt(i);
            if (monster.posX != 0 && monster.posY != 0) {
                ConnectionInfo.getInstance().x = monster.posX;
                ConnectionInfo.getInstance().y = monster.posY;
                ActionHandler.getInstance().sendUpdate();
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                HeartbeatSender.getInstance().sendIfDue();
                try {
                    Thread.sleep(350L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (HeartbeatSender.enabled) {
            new Thread(new PingLoop()).start();
        }
    }
}
