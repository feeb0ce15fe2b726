package unnamed;

import main.GameHelper;
import main.GameMidlet;

/**
 * Fire on an item of the local player's lists; other players' items do nothing. Mode 1 is the
 * server's item list (sold after a yes), mode 0 the worn items (equip toggle), modes 2 and
 * 3 the house warehouse and the bag (move to the other list).
 */
final class InventoryAction implements Action {
   private final InventoryEntry entry;
   private final int owner;
   private final int mode;
   private final int index;

   /**
    * mode selects the request in execute; index is used only for modes 2 and 3.
    */
   InventoryAction(InventoryEntry entry, int owner, int mode, int index) {
      this.entry = entry;
      this.owner = owner;
      this.mode = mode;
      this.index = index;
   }

   public final void execute() {
      // Other players' lists show the same entries, but firing them sends nothing.
      if (this.owner != GameMidlet.currentPlayer.id) {
         return;
      }
      if (this.mode == 1) {
         // A sale asks first; yes sells through ItemDropCallback.
         ItemDef item = Registry.get(this.entry.itemId);
         GameHelper.showDialog(Strings.sellLabel + " " + item.name + "?", new ItemDropCallback(item));
         return;
      }
      if (this.mode == 0) {
         // 102: item id. The answer 102 toggles it on the player (CityScreen.equipItem).
         PacketWriter writer = PacketSender.getInstance();
         writer.writeCommand((byte)102);
         writer.putShort(this.entry.itemId);
         // No loading indicator here, unlike the move between warehouse and bag.
         writer.send();
         return;
      }
      // -88: tab and index. The bag (mode 3) is tab 0, the warehouse (mode 2) tab 1, as in
      // CityMapScreen.setData; the answer -88 goes to CityMapScreen.onConfirm.
      PacketWriter writer = HouseClient.getInstance();
      writer.writeCommand((byte)-88);
      writer.putByte(this.mode == 3 ? 0 : 1);
      // index is the position in that tab's list.
      writer.putByte(this.index);
      writer.send();
      // The loading indicator covers the wait for the -88 answer.
      GameHelper.showLoading();
   }
}
