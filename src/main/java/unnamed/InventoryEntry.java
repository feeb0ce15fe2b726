package unnamed;

/**
 * One item a character owns or wears: the item id (an index into Registry) and, for the
 * favourite shown in the trade list, its durability.
 */
public class InventoryEntry {
    public short itemId;
    /**
     * Filled only for the favourite shown in the trade list; otherwise it stays 0.
     */
    public byte durability;

    public InventoryEntry() {
    }

    public InventoryEntry(short itemId) {
        this.itemId = itemId;
    }
}
