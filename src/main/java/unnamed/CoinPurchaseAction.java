package unnamed;

/**
 * Buys a furniture item with its second price and places it on the cursor tile, as
 * GoldPurchaseAction does with the first.
 */
final class CoinPurchaseAction extends GoldPurchaseAction {
   CoinPurchaseAction(CityMapScreen screen, ItemData item, String filter) {
      // The last argument 1 selects the second price; GoldPurchaseAction does everything else.
      super(screen, item, filter, 1);
   }
}
