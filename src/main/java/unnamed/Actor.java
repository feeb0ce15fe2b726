package unnamed;

/**
 * The concrete character: every character (the local player, other players, friends) is an
 * Actor, so the casts to any class of the chain hold. Adds the friend-list fields.
 */
public class Actor extends Stage {
    /** Facing toward an interaction's initiator. */
    public static final byte defaultFacing = 2;

    public String statusText;
    /** Status icon; -1 = none. */
    public short iconId = -1;
    public int flags;
    public byte energy;

    /**
     * Stores the name as given, null included.
     */
    public void setName(String name) {
        this.name = name;
    }
}
