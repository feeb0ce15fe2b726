package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item of a server pick list. Selecting it lists the item's name and its label, if any.
 */
final class ListEntry extends MenuEntry {
   /**
    * itemIds and labels are indexed by slot, so labels, when given, must be at least slot + 1
    * long.
    */
   private final short[] itemIds;
   private final int slot;
   private final String[] labels;

   ListEntry(String label, Action action, short[] itemIds, int slot, String[] labels) {
      super(label, action);
      this.itemIds = itemIds;
      this.slot = slot;
      this.labels = labels;
   }

   public final void paintContent(Graphics g, int x, int y) {
      // Draws the item's icon centred in a cell of MessageLog.cellSize.
      Registry.get(this.itemIds[this.slot]).draw(g, x + MessageLog.cellSize / 2, y + MessageLog.cellSize / 2, 3);
   }

   public final void activate() {
      // Only the entry at the log's current index writes anything. Every other entry does nothing.
      if (this.slot == MessageLog.currentIndex) {
         MessageLog.clear();
         MessageLog.add(Registry.describe(Registry.get(this.itemIds[this.slot])));
         // The server may send no labels.
         if (this.labels != null) {
            MessageLog.add(this.labels[this.slot]);
         }
      }
   }
}
