/*
 * Action that asks Requests to use the given slot with the hero's current value, then closes the
 * dialog.
 */
package unnamed;

import main.GameHelper;

final class SlotUseAction implements Action {
   private final int itemId;
   private final byte slot;

   SlotUseAction(int itemId, byte slot) {
      this.itemId = itemId;
      this.slot = slot;
   }

   public final void execute() {
      Requests.getInstance().useSlot(this.itemId, this.slot, GameHelper.session.hero.currentValue());
      GameHelper.closeDialog();
   }
}
