package unnamed;

/**
 * An InventoryEntry read from a packet item list.
 */
public final class ItemRef extends InventoryEntry {
    /**
     * Only the item id comes from the list; durability stays 0.
     */
    public ItemRef(short itemId) {
        super(itemId);
    }
}
