package unnamed;

/**
 * Second button of the gift purchase prompt (not a cancel): the same gift as PurchaseAction, paid
 * with the second price (currency 2, cash).
 */
final class CancelAction implements Action {
   private final HeroCard card;

   CancelAction(HeroCard card) {
      this.card = card;
   }

   public final void execute() {
      // The gift goes to the player selected in the city and is paid in currency 2.
      PacketSender.getInstance().sendItemUse(CityScreen.selectedPlayer.id, this.card.id, 2);
   }
}
