/*
 * A lazily created singleton packet writer. Each send method begins packet -92 or -93, puts the
 * player id as an int and then the text, and flushes.
 */
package unnamed;

/**
 * Private chat: a message to one player, or a report about one.
 */
public final class ChatSender extends PacketWriter {
   private static ChatSender instance;

   /**
    * Not synchronized, so two threads could each create an instance on the first call.
    */
   public static ChatSender getInstance() {
      if (instance == null) {
         instance = new ChatSender();
      }

      return instance;
   }

   public final void sendPrivateMessage(int playerId, String text) {
      this.begin((byte)-92);
      this.putInt(playerId);
      this.writeString(text);
      this.flush();
   }

   public final void sendReport(int playerId, String text) {
      this.begin((byte)-93);
      this.putInt(playerId);
      this.writeString(text);
      this.flush();
   }
}
