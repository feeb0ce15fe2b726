/*
 * Returns the count of the first bag slot in Level.items whose id matches, or 0 when no slot has
 * that id.
 */
package unnamed;

/**
 * Item counts of the farm bag.
 */
public final class Inventory {
   private Inventory() {
   }

   public static int count(int itemId) {
      for (int i = 0; i < Level.items.size(); ++i) {
         SlotInfo slot = (SlotInfo)Level.items.elementAt(i);
         if (slot.id == itemId) {
            return slot.count;
         }
      }
      return 0;
   }
}
