package unnamed;

final class UseItemAction implements Action {
   private final byte count;

   UseItemAction(byte count) {
      this.count = count;
   }

   /**
    * count is sent as the count byte for the current item.
    */
   public final void execute() {
      PacketWriter.getInstance().sendItemCount(Level.currentItem, this.count);
   }
}
