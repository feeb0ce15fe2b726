/*
 * Plain mutable record of an item's numeric attributes, display text, kind byte and a vector of
 * entries.
 */
package unnamed;

import java.util.Vector;

public final class ItemData {

    public short id;

    public short spriteIndex;

    public short width;

    public short price2;

    public short offsetX;

    public short offsetY;

    public String text;

    public int price1;

    public byte kind;

    public Vector entries;
}
