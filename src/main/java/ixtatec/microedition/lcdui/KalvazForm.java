package ixtatec.microedition.lcdui;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Auto-clicker settings: the loop time in ms, and the keys as code:seconds pairs separated by commas.
 */
class KalvazForm extends Form {

    TextField tfdur;
    TextField tfkey;

    KalvazForm() {
        super("Auto");
        append(tfdur = new TextField("ms", "100", 6, TextField.NUMERIC));
        append(tfkey = new TextField("key:s", "53:1", 100, TextField.ANY));
    }
}
