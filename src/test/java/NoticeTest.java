/*
 * A notice that the server broadcasts to every connection must show in the message banner with its
 * text, then hide again on its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class NoticeTest {

    @Test
    public void aServerNoticeShowsInTheGameAndTimesOut() throws Exception {
        GameServer server = Emulator.enterWorld("Alice");
        server.broadcastNotice("Maintenance at noon");
        assertTrue(Emulator.waitFor(() -> MessageBanner.visible));
        // The banner's text field is private, so it is read by reflection.
        Field message = MessageBanner.class.getDeclaredField("message");
        message.setAccessible(true);
        assertEquals("Maintenance at noon", message.get(null));
        assertTrue(Emulator.waitFor(() -> !MessageBanner.visible));
        server.stop();
    }
}
