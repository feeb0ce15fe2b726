package unnamed;

/**
 * A row of the plain friend list (mode 5): icon id, name and a status line with its width.
 */
public final class FriendRow {
    public int id;
    public String name;
    public String status;
    /**
     * This is the width belonging to status, so set both together.
     */
    public int statusWidth;
}
