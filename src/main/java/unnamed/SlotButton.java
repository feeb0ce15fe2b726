package unnamed;

import javax.microedition.lcdui.Graphics;

final class SlotButton extends MenuEntry {
   private SlotInfo slot;
   private final int slotIndex;

   SlotButton(String label, int id, int slotIndex) {
      super(label, 13, id);
      this.slotIndex = slotIndex;
      // The slot is fetched once here, so Level.slots must already hold slotIndex when the button
      // is built.
      this.slot = (SlotInfo)Level.slots.elementAt(slotIndex);
   }

   public final void paintContent(Graphics g, int x, int y) {
      Level.tileAt(this.slot.id).draw(g, x + MessageLog.cellSize / 2, y + MessageLog.cellSize / 2);
   }

   public final void activate() {
      // Acts only while selecting, and only for the slot at currentIndex minus the number of visible
      // slots.
      if(MessageLog.selecting && this.slotIndex == MessageLog.currentIndex - Level.visibleSlots().size()) {
         MessageLog.clear();
         MessageLog.add(Level.tileAt(this.slot.id).label);
         MapTile tile = Level.tileAt(this.slot.id);
         int count = this.slot.count;
         // items already placed on the matching layer are not counted
         if(tile.layer == 4) {
            count -= Level.layers[1].size();
         } else if(tile.layer == 1) {
            count -= Level.layers[0].size();
         }

         MessageLog.add((new StringBuffer()).append(Strings.feedingDone2).append(count).toString());
      }

   }
}
