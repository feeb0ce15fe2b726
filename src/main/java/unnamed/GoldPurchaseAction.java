package unnamed;

import main.GameHelper;

/**
 * Buys a furniture item with its first price and places it on the cursor tile. The server answers
 * -80 with the placed object (CityMapScreen.addObject).
 */
class GoldPurchaseAction implements Action {
   private final CityMapScreen screen;
   private final ItemData item;
   private final String filter;
   /** 0 pays the first price (item.price1), 1 the second (item.price2, CoinPurchaseAction). */
   private final int currency;

   /**
    * Pays with the first price (currency 0).
    */
   GoldPurchaseAction(CityMapScreen screen, ItemData item, String filter) {
      this(screen, item, filter, 0);
   }

   GoldPurchaseAction(CityMapScreen screen, ItemData item, String filter, int currency) {
      this.screen = screen;
      this.item = item;
      this.filter = filter;
      this.currency = currency;
   }

   public final void execute() {
      // -80: item id, target tile, currency.
      PacketWriter writer = ScreenManager.getInstance();
      writer.writeCommand((byte)-80);
      writer.putShort(this.item.id);
      // The tile is read from the map cursor when the action runs, not when it was built.
      writer.putByte(CityMapScreen.getTileX(this.screen));
      writer.putByte(CityMapScreen.getTileY(this.screen));
      writer.putByte(this.currency);
      writer.send();
      // The loading indicator covers the wait for the -80 answer.
      GameHelper.showLoading();
      // The same list comes back so the next item can be bought.
      CityMapScreen.showFilteredListOf(this.screen, this.filter);
   }
}
