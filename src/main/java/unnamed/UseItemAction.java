package unnamed;

final class UseItemAction implements Action {
   private final byte slot;

   UseItemAction(byte slot) {
      this.slot = slot;
   }

   /**
    * slot is sent as the count byte for the current item.
    */
   public final void execute() {
      PacketWriter.getInstance().sendItemCount(Level.currentItem, this.slot);
   }
}
