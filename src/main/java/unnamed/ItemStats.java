/*
 * Plain data holder: item name, header value and five numeric values.
 */
package unnamed;

public final class ItemStats {
	public int value1;
	public int value2;
	public int value3;
	public int value4;
	public int value5;
	public int header;
	public String name;
}
