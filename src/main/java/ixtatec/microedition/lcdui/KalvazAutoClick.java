package ixtatec.microedition.lcdui;

import java.util.Vector;

/**
 * Presses configured keys in turn, one press and release at a time, while owner.auto stays true.
 */
class KalvazAutoClick implements Runnable {

	Kalvazkey[] keys;
	int keyIndex;
	long lastLoop;
	long loopTime;

	Kalvaz owner;

	public void run()

	{

		// Polls every 30 ms. Each loopTime ms it moves round-robin to the next key, pressing it
		// only if that key's own interval has passed.
		while (owner.auto) {

			if (System.currentTimeMillis() - lastLoop >= loopTime) {

				if ((System.currentTimeMillis() - keys[keyIndex].lastPressed) >= keys[keyIndex].duration) {

					owner.keyPressed(keys[keyIndex].code);
					owner.keyReleased(keys[keyIndex].code);
					keys[keyIndex].lastPressed = System.currentTimeMillis();

				}

				lastLoop = System.currentTimeMillis();

				keyIndex++;
				keyIndex %= keys.length;

			}

			try {
				Thread.sleep(30);
			} catch (Exception e) {
			}

		}

	}

	/**
	 * An empty input gives one empty element. A trailing separator gives an empty last element.
	 */
	public String[] split(String original, char c) {

		Vector v = new Vector();

		int pos;

		while ((pos = original.indexOf(c)) != -1) {
			v.addElement(original.substring(0, pos));
			original = original.substring(pos + 1);
		}

		v.addElement(original);

		String[] strs = new String[v.size()];

		v.copyInto(strs);

		return strs;

	}

	/**
	 * keysField holds code:seconds pairs separated by commas. "35:2" repeats key 35 every 2000 ms.
	 * Malformed numbers throw.
	 */
	public KalvazAutoClick(Kalvaz canvas) {

		owner = canvas;

		loopTime = Long.parseLong(owner.clickerForm.loopTimeField.getString());

		String text = canvas.clickerForm.keysField.getString();

		String[] pairs = split(text, ',');

		keys = new Kalvazkey[pairs.length];

		for (int i = 0; i < keys.length; i++) {

			String pair = pairs[i];

			keys[i] = new Kalvazkey(canvas, Integer.parseInt(split(pair, ':')[0]),

			Long.parseLong(split(pair, ':')[1]) * 1000);

		}

	}

}
