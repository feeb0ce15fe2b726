package unnamed;

/**
 * Accepts an invite: the same -19 request that accepts a friend request in chat. The entry is
 * marked answered so the main menu no longer lists it.
 */
final class InviteAction implements Action {
   private final PlayerInfo info;

   InviteAction(PlayerInfo info) {
      this.info = info;
   }

   public final void execute() {
      PacketSender.getInstance().answerRequest(this.info.id, true);
      // status 1 marks the invite answered; set before the list closes so the main menu skips it.
      this.info.status = 1;
      MenuScreen.closeList();
   }
}
