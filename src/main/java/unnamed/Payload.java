package unnamed;

import main.GameHelper;

/**
 * Run when the number prompt for an item is confirmed: sends the item id with the typed value.
 */
public final class Payload implements Action {
   private final short itemId;

   public Payload(short itemId) {
      this.itemId = itemId;
   }

   /**
    * Text that is not a number sends nothing, as on the top-up amount prompt.
    */
   public final void execute() {
      try {
         int value = Integer.parseInt(GameHelper.textInput.field.getText());
         PacketSender sender = PacketSender.getInstance();
         // Type 79 carries a two-byte item id and then a four-byte value. A number beyond int
         // range also fails parseInt, so nothing is sent.
         sender.beginPacket((byte)79);
         sender.writeShort(this.itemId);
         sender.writeInt(value);
         sender.sendPacket();
      } catch (Exception e) {
      }
   }
}
