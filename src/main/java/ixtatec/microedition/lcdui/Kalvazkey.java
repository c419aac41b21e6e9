/*
 * Holds one auto-click key's code, its repeat interval in milliseconds and its last press time.
 */
package ixtatec.microedition.lcdui;

class Kalvazkey {

	public int code;
	public long lastPressed;
	public long duration;

	Kalvaz owner;

	public Kalvazkey(Kalvaz canvas, int keyCode, long interval)

	{

		owner = canvas;

		code = keyCode;
		duration = interval;

	}

}
