/*
 * Runs the chat helpers in the world. nhatxa collects both ground items within a 400 px pick
 * range, and ak hits the focused monster until a second ak stops it. kill sends monster positions
 * until it is repeated, and st and ndt open their forms.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class HelperThreadsTest {

    @Test
    public void akKillAndNhatxaRunUntilTurnedOffAndStNdtOpenTheForms() throws Exception {
        GameServer server = Emulator.enterWorld("Alice");
        GameCharacter me = GameCharacter.getLocalPlayer();
        GameServer.Character alice = server.byName.get("Alice");
        Display display = Display.getDisplay(GameMidlet.instance);

        // nhatxa picks both ground items from afar
        ViewDistance.pickRange = 400;
        Emulator.say("nhatxa");
        assertTrue(Emulator.waitFor(() -> server.maps[0].items.isEmpty() && alice.gold == 1050));
        Emulator.say("nhatxa");

        // ak hits the focused monster until turned off
        ViewDistance.switchDelay = 0;
        Emulator.inFrame(() -> me.posX = 290);
        assertTrue(Emulator.waitFor(() -> me.targetMonster != null));
        GameServer.Monster target = server.maps[0].monsters.get(me.targetMonster.seed);
        Emulator.say("ak");
        assertTrue(Emulator.waitFor(() -> target.hp < 100));
        Emulator.say("ak");
        Thread.sleep(300);
        // The hp read 300 ms after the second ak must hold for a further second, showing the hits
        // have stopped.
        int left = target.hp;
        Thread.sleep(1000);
        assertTrue(left == target.hp);

        // kill: the position of each monster goes to the server in turn
        Emulator.say("kill");
        // The server's x for Alice moving away from the client's posX shows that positions other
        // than the player's own are being sent.
        assertTrue(Emulator.waitFor(() -> alice.x != me.posX));
        Emulator.say("kill");
        assertTrue(Emulator.waitFor(() -> !HeartbeatSender.enabled));

        Emulator.say("st");
        assertTrue(Emulator.waitFor(() -> display.getCurrent() instanceof SettingsForm));
        SettingsForm settings = (SettingsForm) display.getCurrent();
        // Cancel must return the display to the game canvas before ndt is tried.
        settings.commandAction(settings.cancel, settings);
        assertTrue(Emulator.waitFor(() -> display.getCurrent() == GameScreen.screen));
        Emulator.say("ndt");
        assertTrue(Emulator.waitFor(() -> display.getCurrent() instanceof HelpForm));
        server.stop();
    }
}
