package ixtatec.microedition.lcdui;

import java.util.Vector;

/**
 * Presses configured keys in turn, one press and release at a time, while owner.auto stays true.
 */
class KalvazAutoClick implements Runnable {

	Kalvazkey[] k;
	int i;
	long lastLoop;
	long duration;

	Kalvaz owner;

	public void run()

	{

		// Polls every 30 ms. Each duration ms it moves round-robin to the next key, pressing it
		// only if that key's own interval has passed.
		while (owner.auto) {

			if (System.currentTimeMillis() - lastLoop >= duration) {

				if ((System.currentTimeMillis() - k[i].lastPressed) >= k[i].duration) {

					owner.keyPressed(k[i].code);
					owner.keyReleased(k[i].code);
					k[i].lastPressed = System.currentTimeMillis();

				}

				lastLoop = System.currentTimeMillis();

				i++;
				i %= k.length;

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
	 * tfkey holds code:seconds pairs separated by commas. "35:2" repeats key 35 every 2000 ms.
	 * Malformed numbers throw.
	 */
	public KalvazAutoClick(Kalvaz k) {

		owner = k;

		duration = Long.parseLong(owner.m.tfdur.getString());

		String text = k.m.tfkey.getString();

		String[] s = split(text, ',');

		this.k = new Kalvazkey[s.length];

		for (int i = 0; i < this.k.length; i++) {

			String s1 = s[i];

			this.k[i] = new Kalvazkey(k, Integer.parseInt(split(s1, ':')[0]),

			Long.parseLong(split(s1, ':')[1]) * 1000);

		}

	}

}
