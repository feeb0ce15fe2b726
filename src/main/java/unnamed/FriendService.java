package unnamed;

/**
 * Asks for the friend list; the answer is cached and parsed by FriendListScreen.
 */
public final class FriendService extends PacketWriter {
   private static FriendService instance;

   public static FriendService getInstance() {
      if (instance == null) {
         instance = new FriendService();
      }

      return instance;
   }

   public final void requestList() {
      // The request has no payload. The answer comes back as packet -99 and is cached in
      // GameController.dispatch.
      this.begin((byte)-99);
      this.flush();
   }
}
