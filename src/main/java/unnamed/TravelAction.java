package unnamed;

/**
 * Yes-answer of "go to <player>?". Sends -68 with mode 1; the server answers -68 mode 1, and
 * CityScreen.onPlayerAction then opens that player's map.
 */
final class TravelAction implements Action {
   private final int playerId;

   TravelAction(int playerId) {
      this.playerId = playerId;
   }

   public final void execute() {
      PacketSender.getInstance().requestTravel(1, this.playerId);
   }
}
