package unnamed;

/**
 * Second button of the item purchase prompt: buys the item with its second price (currency 2).
 * The server answers 101 (CityScreen.onItemUsed).
 */
final class ItemUseCommand implements Action {
   private final ItemDef item;

   ItemUseCommand(ItemDef item) {
      this.item = item;
   }

   public final void execute() {
      // 101: item id, currency.
      PacketWriter writer = PacketSender.getInstance();
      writer.writeCommand((byte)101);
      writer.putShort(this.item.id);
      // Currency byte 2 charges the item's second price.
      writer.putByte(2);
      writer.send();
   }
}
