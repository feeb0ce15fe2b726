package unnamed;

import main.GameHelper;

/**
 * Buys a furniture item with its first price and places it on the cursor tile. The server answers
 * -80 with the placed object (CityMapScreen.addObject).
 */
final class GoldPurchaseAction implements Action {
   private final CityMapScreen screen;
   private final ItemData item;
   private final String filter;

   GoldPurchaseAction(CityMapScreen screen, ItemData item, String filter) {
      this.screen = screen;
      this.item = item;
      this.filter = filter;
   }

   public final void execute() {
      // -80: item id, target tile, currency 0 (the first price, item.count).
      PacketWriter writer = ScreenManager.getInstance();
      writer.writeCommand((byte)-80);
      writer.putShort(this.item.x);
      writer.putByte(CityMapScreen.getTileX(this.screen));
      writer.putByte(CityMapScreen.getTileY(this.screen));
      writer.putByte(0);
      writer.send();
      GameHelper.showLoading();
      // The same list comes back so the next item can be bought.
      CityMapScreen.showFilteredListOf(this.screen, this.filter);
   }
}
