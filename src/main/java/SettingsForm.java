import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import ixtatec.microedition.midlet.MiDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordStore;

/**
 * Settings form for pick-up range, target switch delay and speed.
 * Values persisted to RMS "loadnum" record store slot 1.
 */
public class SettingsForm extends Form implements CommandListener {

    public TextField distanceField;
    public TextField delayField;
    public Command ok;
    public Command cancel;
    public Gauge speedGauge;
    private static int gaugeValue;

    static {
        gaugeValue = 100 - ViewDistance.speedDelay;
    }

    public SettingsForm() {
        super("Ca\u0300i \u0111\u0103\u0323t");
        super.setTicker(new Ticker(StringDecoder.lag[6]));
        super.append(
                speedGauge = new Gauge(
                        "Chi\u0309nh t\u00f4\u0301c \u0111\u00f4\u0323:", true, 100,
                        gaugeValue
                )
        );
        super.append(
                distanceField = new TextField(
                        "T\u00e2\u0300m nh\u0103\u0323t xa (Max: 900.0):",
                        String.valueOf(ViewDistance.pickRange), 5, TextField.ANY
                )
        );
        super.append(
                delayField = new TextField(
                        "Th\u01a1\u0300i gian \u0111\u00f4\u0309i qua\u0301i (mili s):",
                        String.valueOf(ViewDistance.switchDelay), 5, TextField.NUMERIC
                )
        );
        super.addCommand(
                ok = new Command("L\u01b0u", Command.OK, 1)
        );
        super.addCommand(
                cancel = new Command("Hu\u0309y", Command.EXIT, 2)
        );
        super.setCommandListener(this);
        super.append(StringDecoder.lag[7]);
        super.append(
                new String(
                        new StringBuffer("\n").append(StringDecoder.lag[26]).toString()
                )
        );
        super.append(
                new String(
                        new StringBuffer("\n").append(
                                StringDecoder.lag[27]
                        ).toString()
                )
        );
    }

    public void commandAction(Command cmd, Displayable screen) {
        if (cmd == cancel) {
            Display.getDisplay(MiDlet.instance).setCurrent(
                    GameScreen.screen
            );
        }
        if (cmd == ok) {
            try {
                double range = Double.parseDouble(
                        distanceField.getString()
                );
                ViewDistance.switchDelay = Long.parseLong(
                        delayField.getString()
                );
                ViewDistance.pickRange = range;
                gaugeValue = speedGauge.getValue();
                ViewDistance.speedDelay = 100 - gaugeValue;
                saveSettings();
                Display.getDisplay(MiDlet.instance).setCurrent(
                        GameScreen.screen
                );
            } catch (Exception ex) {
                Display.getDisplay(MiDlet.instance).setCurrent(
                        new Alert(
                                null, "Ki\u1ec3u s\u1ed1 ko \u0111c ch\u1ee9a k\u00ed t\u1ef1 \u0111\u1eb7c bi\u1ec7t. M\u1eb7c \u0111\u1ecbnh l\u00e0 -1.0", null,
                                AlertType.ERROR
                        )
                );
            }
        }
    }

    public static void loadSettings() {
        try {
            RecordStore rs = RecordStore.openRecordStore(
                    "loadnum", false
            );
            if (rs.getNumRecords() < 1) {
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(
                    rs.getRecord(1)
            );
            DataInputStream dis = new DataInputStream(bais);
            ViewDistance.pickRange = dis.readDouble();
            ViewDistance.switchDelay = dis.readLong();
            gaugeValue = dis.readInt();
            ViewDistance.speedDelay = 100 - gaugeValue;
            dis.close();
            bais.close();
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    public static void saveSettings() {
        try {
            RecordStore rs = RecordStore.openRecordStore(
                    "loadnum", true
            );
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeDouble(ViewDistance.pickRange);
            dos.writeLong(ViewDistance.switchDelay);
            dos.writeInt(gaugeValue);
            dos.close();
            byte[] data = baos.toByteArray();
            baos.close();
            if (rs.getNumRecords() < 1) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
    }
}
