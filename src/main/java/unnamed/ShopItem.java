package unnamed;

/**
 * One top-up offer sent by the server (TopUpScreen.setItems).
 */
public final class ShopItem {
   /**
    * The text shown for the offer; action and code are sent back as received.
    */
   public String label;
   // link or payment command, recognised by its prefix
   public String action;
   // sent back with the purchase request
   public String code;
}
