package unnamed;

/**
 * First button of the gift purchase prompt: buys the card for the selected player with the first
 * price (currency 1, coins). The server answers 58 (CityScreen.onItemResult).
 */
final class PurchaseAction implements Action {
   private final HeroCard card;

   PurchaseAction(HeroCard card) {
      this.card = card;
   }

   public final void execute() {
      // CityScreen.selectedPlayer must be set before this runs; the last argument 1 picks the coin
      // price.
      PacketSender.getInstance().sendItemUse(CityScreen.selectedPlayer.id, this.card.id, 1);
   }
}
