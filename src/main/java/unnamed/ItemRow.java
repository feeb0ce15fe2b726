package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * A furniture item in the filtered list: name on top, icon in the middle and price below, in a
 * square cell (rowHeight high before the list squares it). The fonts are the ones that sized
 * the cell.
 */
final class ItemRow extends MenuEntry {
   private final ItemData item;
   private final int rowHeight;
   private final String price;
   private final String name;

   /**
    * rowHeight is only the starting size; painting uses the side the popup ends with.
    */
   ItemRow(String label, Action action, ItemData item, int rowHeight, String price, String name) {
      super(label, action);
      this.item = item;
      this.rowHeight = rowHeight;
      this.price = price;
      this.name = name;
   }

   public final void paintContent(Graphics g, int x, int y) {
      // The list squares its cells to the widest row, which may exceed rowHeight; the popup keeps
      // the final side.
      int side = PopupMenu.getInstance().itemHeight;
      int centerX = x + side / 2;
      // The name hangs 2 pixels below the top edge, centred across the cell.
      GameHelper.nameFont.drawText(g, this.name, centerX, y + 2, 2);
      // The icon is centred in the square; e.g. side 48 puts it at x+24, y+24.
      Registry.drawItem(g, this.item.spriteIndex, centerX, y + side / 2, 3);
      // The price sits one line height plus 2 pixels above the bottom edge.
      GameHelper.priceFont.drawText(g, this.price, centerX, y + side - GameHelper.priceFont.getLineHeight() - 2, 2);
   }
}
