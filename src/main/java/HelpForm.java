import ixtatec.microedition.midlet.MiDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Ticker;

/**
 * Help form displaying available chat commands.
 */
public class HelpForm extends Form implements CommandListener {
    public Command ok;

    public HelpForm() {
        super("[NDTpro] L\u00ea\u0323nh chat v3.3");
        super.setTicker(new Ticker(StringDecoder.lag[6]));
        super.addCommand(
                ok = new Command("OK", Command.OK, 1)
        );
        super.setCommandListener(this);
        super.append(
                "\u2022 L\u00ea\u0323nh chat:\nu: Khinh c\u00f4ng\nd: \u0110\u00f4\u0323n th\u00f4\u0309\nl: Di\u0323ch tra\u0301i\nr: Di\u0323ch pha\u0309i\nxu50: Khinh c\u00f4ng 50\nxd50: \u0110\u00f4\u0323n th\u00f4\u0309 50\nxl50: Di\u0323ch tra\u0301i 50\nxr50: Di\u0323ch pha\u0309i 50\ns10: Hack gia\u0300y 10\nk10: Chuy\u00ea\u0309n khu 10\nck: \u0110\u00ea\u0301n c\u00f4\u0323t chuy\u00ea\u0309n khu\nbang: \u0110o\u0301ng b\u0103ng\nak: B\u00e2\u0323t/t\u0103\u0301t t\u01b0\u0323 \u0111a\u0301nh\nkill: B\u00e2\u0323t/t\u0103\u0301t ta\u0300n sa\u0301t\nnhatxa: B\u00e2\u0323t/t\u0103\u0301t nh\u0103\u0323t xa\nst: Ca\u0300i \u0111\u0103\u0323t c\u01a1 ba\u0309n\nndt: Xem h\u01b0\u01a1\u0301ng d\u00e2\u0303n"
        );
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
        if (cmd == ok) {
            Display.getDisplay(MiDlet.instance).setCurrent(
                    GameScreen.screen
            );
        }
    }
}
