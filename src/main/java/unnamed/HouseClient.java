package unnamed;

/**
 * Requests about the player's own house: reset and name (the warehouse is sent inline).
 */
public final class HouseClient extends PacketWriter {
   private static HouseClient instance;

   public static HouseClient getInstance() {
      if (instance == null) {
         instance = new HouseClient();
      }

      return instance;
   }

   /**
    * -86 followed by one mode byte.
    */
   public final void sendReset(int mode) {
      this.begin((byte)-86);
      this.putByte(mode);
      this.flush();
   }

   /**
    * -84 followed by the name as a string.
    */
   public final void sendHouseName(String name) {
      this.begin((byte)-84);
      this.writeString(name);
      this.flush();
   }
}
