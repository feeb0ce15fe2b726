package unnamed;

/**
 * A level of the character chain; it holds only the facing taken when turning from the water.
 */
public class Chapter extends Player {
    public static final byte defaultDirection = faceLeft;
}
