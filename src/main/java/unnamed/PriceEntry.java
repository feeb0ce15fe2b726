package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * One of the two fixed price entries after the shop items. Its log index continues from the
 * item count, so it is firstIndex + its own position.
 */
final class PriceEntry extends MenuEntry {
   private final int position;
   private final int firstIndex;
   private final String[] prices;

   PriceEntry(String label, int id, int position, int firstIndex, String[] prices) {
      super(label, id, position);
      this.position = position;
      this.firstIndex = firstIndex;
      this.prices = prices;
   }

   /**
    * Draws this entry's price centred in its cell; prices needs at least position + 1 entries.
    */
   public final void paintContent(Graphics g, int x, int y) {
      GameHelper.font.drawText(g, this.prices[this.position], x + MessageLog.cellSize / 2, y + MessageLog.cellSize / 2 - GameHelper.font.getLineHeight() / 2, 2);
   }

   public final void activate() {
      // Only the entry under the log cursor fills the log. With 5 shop items, the two price
      // entries sit at indices 5 and 6.
      if (this.firstIndex + this.position == MessageLog.currentIndex) {
         MessageLog.clear();
         MessageLog.add(Strings.valueLabel + this.prices[this.position]);
      }
   }
}
