package ixtatec.microedition.midlet;

import javax.microedition.midlet.MIDlet;

/**
 * Base MIDlet of the add-on: keeps the running MIDlet in instance for the add-on's forms.
 */
public abstract class MiDlet extends MIDlet {

    public static MIDlet instance;

    public MiDlet() {
        instance = this;
    }
}
