package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Maths and small utilities shared by the game: random numbers, integer geometry in degrees with
 * 10-bit fixed-point sine and cosine, image decoding and one-record stores.
 *
 * <p>java.util.Random is always written out in full here, as this class takes its simple name.
 */
public final class Random {
	public static java.util.Random generator = new java.util.Random();

	/** Uniform in [0, n); 0 when n is not positive. */
	public static int nextInt(int n) {
		if (n <= 0) {
			return 0;
		}

		return generator.nextInt(n);
	}

	/** The same draw as nextInt; callers test == 0 for a 1-in-n chance. */
	public static int nextRandom(int n) {
		return nextInt(n);
	}

	public static int abs(int v) {
		return v < 0 ? -v : v;
	}

	/** Straight-line distance, rounded down. */
	public static int distance(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		// The squared sum is an int, so the two points must lie within about 46000 of each other.
		return (int)Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Direction of (dx, dy) in whole degrees, 0 along +x and counter-clockwise with y up (the
	 * caller negates screen y). CLDC has no atan2, so the first-quadrant angle is the smallest a
	 * with |dy| * cos(a) <= |dx| * sin(a), then mirrored into the right quadrant.
	 */
	public static int angle(int dx, int dy) {
		int ax = abs(dx);
		int ay = abs(dy);
		int a = 0;
		// a runs from 0 to at most 90. For (1, 1) it stops at 45, where cos and sin both give 724.
		// For (0, 0) the test fails at once and 0 is returned.
		while (a < 90 && ay * cos(a) > ax * sin(a)) {
			++a;
		}

		// The left half gives 90..180. Negating for dy < 0 makes the full range -180..180, which
		// wrapAngle turns into 0..359.
		if (dx < 0) {
			a = 180 - a;
		}

		if (dy < 0) {
			a = -a;
		}

		return a;
	}

	/** Brings any angle into [0, 360). */
	public static int wrapAngle(int a) {
		// Java's % keeps the sign of a, so -30 % 360 is -30, which becomes 330.
		a %= 360;
		return a < 0 ? a + 360 : a;
	}

	/** Cosine of an angle in degrees, 1.0 = 1024. */
	public static int cos(int deg) {
		return (int)(Math.cos(Math.toRadians(deg)) * 1024.0);
	}

	/** Sine of an angle in degrees (y up), 1.0 = 1024. */
	public static int sin(int deg) {
		// The cast truncates toward zero, so sin(30) gives 511, not 512.
		return (int)(Math.sin(Math.toRadians(deg)) * 1024.0);
	}

	public static Image createImage(byte[] data) {
		return Image.createImage(data, 0, data.length);
	}

	/**
	 * Replaces the store with one holding only data, the single record that
	 * Registry.openRecord reads back.
	 */
	public static void saveRecord(String name, byte[] data) {
		try {
			// Deleting first leaves the store with exactly one record, the one openRecord reads.
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			// no store yet
		}

		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
