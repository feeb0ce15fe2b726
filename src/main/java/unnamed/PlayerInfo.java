package unnamed;

/**
 * A player row of the menus (players on the map, invites), or a measured header line of the
 * info panel.
 */
public final class PlayerInfo {
    public int id;
    public String name;
    /** 0 = invite still pending. */
    public byte status;
    public int level;
    /** The header text and its pixel width (info panel). */
    public String label;
    public int width;

    public PlayerInfo() {
    }

    /**
     * Sets both label and name, so code that reads name shows the header text.
     */
    public PlayerInfo(String text, int width) {
        this.label = text;
        this.name = text;
        this.width = width;
    }
}
