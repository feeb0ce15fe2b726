package unnamed;

/**
 * Fire on an entry of a server pick list (openChoice type 1): sends the picked position.
 */
final class ItemPicker implements Action {
   private final String[] options;
   private final int slot;
   private final int value;
   private final int category;

   ItemPicker(String[] options, int slot, int value, int category) {
      this.options = options;
      this.slot = slot;
      this.value = value;
      this.category = category;
   }

   public final void execute() {
      // 99: category, value, picked position.
      PacketWriter writer = PacketSender.getInstance();
      // Category and value go as ints, the picked position (slot) as a short; no loading indicator
      // follows.
      writer.writeCommand((byte)99);
      writer.putInt(this.category);
      writer.putInt(this.value);
      writer.putShort(this.slot);
      writer.send();
   }
}
