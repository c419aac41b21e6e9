import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class HelperThreadsTest {

    private static void say(String line) throws InterruptedException {
        Emulator.inFrame(() -> GameEngine2.getInstance().sendChat(line, null));
        Thread.sleep(200);
    }

    @Test
    public void akKillAndNhatxaRunUntilTurnedOffAndStNdtOpenTheForms() throws Exception {
        GameServer server = Emulator.enterWorld("Alice");
        GameCharacter me = GameCharacter.getLocalPlayer();
        GameServer.Character alice = server.byName.get("Alice");
        Display display = Display.getDisplay(GameMidlet.instance);

        // nhatxa picks both ground items from afar
        ViewDistance.pickRange = 400;
        say("nhatxa");
        assertTrue(Emulator.waitFor(() -> server.maps[0].items.isEmpty() && alice.gold == 1050));
        say("nhatxa");

        // ak hits the focused monster until turned off
        ViewDistance.switchDelay = 0;
        Emulator.inFrame(() -> me.posX = 290);
        assertTrue(Emulator.waitFor(() -> me.targetMonster != null));
        GameServer.Monster target = server.maps[0].monsters.get(me.targetMonster.seed);
        say("ak");
        assertTrue(Emulator.waitFor(() -> target.hp < 100));
        say("ak");
        Thread.sleep(300);
        int left = target.hp;
        Thread.sleep(1000);
        assertTrue(left == target.hp);

        // kill: the position of each monster goes to the server in turn
        say("kill");
        assertTrue(Emulator.waitFor(() -> alice.x != me.posX));
        say("kill");
        assertTrue(Emulator.waitFor(() -> !HeartbeatSender.enabled));

        say("st");
        assertTrue(Emulator.waitFor(() -> display.getCurrent() instanceof SettingsForm));
        SettingsForm settings = (SettingsForm) display.getCurrent();
        settings.commandAction(settings.can, settings);
        assertTrue(Emulator.waitFor(() -> display.getCurrent() == GameScreen.screen));
        say("ndt");
        assertTrue(Emulator.waitFor(() -> display.getCurrent() instanceof HelpForm));
        server.stop();
    }
}
