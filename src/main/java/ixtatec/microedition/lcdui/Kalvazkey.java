package ixtatec.microedition.lcdui;

/**
 * duration is in milliseconds. lastPressed starts at 0, so the first visit presses the key.
 */
class Kalvazkey {

	public int code;
	public long lastPressed;
	public long duration;

	Kalvaz owner;

	public Kalvazkey(Kalvaz k, int kkk, long d)

	{

		owner = k;

		code = kkk;
		duration = d;

	}

}
