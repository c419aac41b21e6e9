import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class SmsTest {

    @Test
    public void anUnpaidSmsActivatesTheNoItemAndAPaidOneIsSentAndActivatesTheYesItem() throws Exception {
        Emulator.start();
        assertTrue(Emulator.waitFor(() -> GameEngine.current instanceof LanguageScreen));
        Vector<Integer> activated = new Vector<>();
        // A WorldScreen subclass records each action id, then handles it as usual.
        GameEngine.mainHandler = new WorldScreen() {
            public void onValue(int actionId, Object arg) {
                activated.addElement(actionId);
                super.onValue(actionId, arg);
            }
        };
        MiscUtil.sendSms("VIP 1", (short) 8755);
        assertTrue(Emulator.waitFor(() -> activated.contains(88828)));
        assertTrue(Connection.sent.isEmpty());

        Connection.paid = true;
        MiscUtil.sendSms("VIP 1", (short) 8755);
        assertTrue(Emulator.waitFor(() -> activated.contains(88827)));
        TextMessage sent = (TextMessage) Connection.sent.elementAt(0);
        assertEquals("VIP 1", sent.getPayloadText());
        assertEquals("sms://8755", sent.getAddress());
        // Exactly two ids: each send activated one item and no more.
        assertEquals(2, activated.size());
    }
}
