package unnamed;

/**
 * A character that can be in one of the houses.
 */
public class Person extends Member {
    /** The house (player index) this person is in. */
    public byte roomIndex;
}
