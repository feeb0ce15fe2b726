package unnamed;

/**
 * Fire on an item of a server choice list (openChoice). Crafting (category 99) sends the pick;
 * any other category opens the item's purchase prompt.
 */
final class ChoiceAction implements Action {
   private final ItemDef item;
   private final short[] itemIds;
   private final int slot;
   private final int category;
   private final int value;
   private final String[] labels;

   ChoiceAction(ItemDef item, short[] itemIds, int slot, int category, int value, String[] labels) {
      this.item = item;
      this.itemIds = itemIds;
      this.slot = slot;
      this.category = category;
      this.value = value;
      this.labels = labels;
   }

   public final void execute() {
      // Only category 99 sends a packet. Every other category opens the purchase prompt and
      // ignores the remaining fields.
      if (this.category != 99) {
         CityScreen.showItemDialog(this.item);
         return;
      }
      // 99: category, value, item id.
      PacketWriter writer = PacketSender.getInstance();
      writer.writeCommand((byte)99);
      // category is always 99 here, since other values returned above.
      writer.putInt(this.category);
      writer.putInt(this.value);
      writer.putShort(this.item.id);
      writer.send();
   }
}
