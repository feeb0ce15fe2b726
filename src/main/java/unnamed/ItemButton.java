/*
 * Menu entry for one item slot: it draws the slot's item icon in a MessageLog cell and, when
 * activated as the current entry, writes the slot name and its count to the message log.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ItemButton extends MenuEntry {
   private final SlotInfo slot;
   private final int slotIndex;

   ItemButton(String label, int id, SlotInfo slot, int slotIndex) {
      super(label, 12, id);
      this.slot = slot;
      this.slotIndex = slotIndex;
   }

   public final void paintContent(Graphics g, int x, int y) {
      // Adding half of cellSize to x and y places the icon at the cell centre.
      ItemIcons.iconFor(this.slot.id).draw(g, 7, x + MessageLog.cellSize / 2, y + MessageLog.cellSize / 2, 3);
   }

   public final void activate() {
      // Only the button whose index equals MessageLog.currentIndex reacts.
      if(this.slotIndex == MessageLog.currentIndex) {
         MessageLog.clear();
         MessageLog.add(this.slot.name);
         MessageLog.add((new StringBuffer()).append(Strings.feedingDone2).append(this.slot.count).toString());
      }

   }
}
