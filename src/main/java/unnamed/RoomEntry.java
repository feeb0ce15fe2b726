package unnamed;

/**
 * A card room of the room list.
 */
public final class RoomEntry {
    /**
     * When set, joining needs the table's password; see RoomService.join.
     */
    public boolean locked;
    public String name;
    public int avatarId;
    public int playerCount;
    public String playerCountText;
    /** Badge icon; 4 and up are not shown. */
    public int badge;
    public boolean playable;
}
