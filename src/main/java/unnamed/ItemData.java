package unnamed;

import java.util.Vector;

/**
 * A plain holder whose public fields callers set directly.
 */
public final class ItemData {

    public short x;

    public short spriteIndex;

    public short width;

    public short height;

    public short frameIndex;

    public short flags;

    public String text;

    public int count;

    public byte kind;

    public Vector entries;
}
