package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * A shop item offered for the selected player. Selecting it lists its name and prices.
 */
final class ItemEntry extends MenuEntry {
   private final ItemDef item;
   private final int index;

   ItemEntry(String label, Action action, ItemDef item, int index) {
      super(label, action);
      this.item = item;
      this.index = index;
   }

   public final void paintContent(Graphics g, int x, int y) {
      // The icon is centred in a cellSize square at x,y.
      this.item.draw(g, x + MessageLog.cellSize / 2, y + MessageLog.cellSize / 2, 3);
   }

   public final void activate() {
      // Only the selected entry writes to the log.
      if (this.index == MessageLog.currentIndex) {
         // Cleared first so the log holds only this item's description and value.
         MessageLog.clear();
         MessageLog.add(Registry.describe(this.item));
         // Both prices go into one formatted value line.
         MessageLog.add(Strings.valueLabel + GameHelper.formatPrice(this.item.prices[0], this.item.prices[1], true));
      }
   }
}
