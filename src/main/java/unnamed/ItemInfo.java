/*
 * Plain data holder: level, title, four text lines and an entries vector.
 */
package unnamed;

import java.util.Vector;

public final class ItemInfo {
	public int level;
	public String title;
	public String line1;
	public String line2;
	public String line3;
	public String line4;
	public Vector entries;
}
