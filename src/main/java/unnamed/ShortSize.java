/*
 * Mutable pair of short width and height values, with no behaviour.
 */
package unnamed;

public final class ShortSize {

    public short width;

    public short height;
}
