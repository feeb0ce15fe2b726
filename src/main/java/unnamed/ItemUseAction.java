/*
 * Sends a sell request for one unit of the given item id and kind, then clears MessageLog.busy.
 */
package unnamed;

final class ItemUseAction implements Action {
   private final int itemId;
   private final int itemKind;

   ItemUseAction(int itemId, int itemKind) {
      this.itemId = itemId;
      this.itemKind = itemKind;
   }

   public final void execute() {
      PacketWriter.getInstance().sendSellItem((short)this.itemId, (byte)this.itemKind, 1);
      MessageLog.busy = false;
   }
}
