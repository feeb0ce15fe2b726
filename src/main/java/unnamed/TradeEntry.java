package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An inventory or trade item in the message log. A null label means the entry has no command.
 */
final class TradeEntry extends MenuEntry {
   private final InventoryEntry entry;
   private final int index;
   private final int mode;

   TradeEntry(String label, Action action, InventoryEntry entry, int index, int mode) {
      super(label, action);
      this.entry = entry;
      this.index = index;
      this.mode = mode;
   }

   public final void paintContent(Graphics g, int x, int y) {
      Registry.get(this.entry.itemId).draw(g, x + MessageLog.cellSize / 2, y + MessageLog.cellSize / 2, 3);
   }

   public final void activate() {
      if (this.index == MessageLog.currentIndex) {
         MessageLog.clear();
         MessageLog.add(Registry.describe(Registry.get(this.entry.itemId)));
         // Only entries that carry a durability (the favourite: 100 - happiness) show it.
         if (this.entry.durability > 0) {
            MessageLog.add(this.entry.durability + "%");
         }
      }
   }
}
