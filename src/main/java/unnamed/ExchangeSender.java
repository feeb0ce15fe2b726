package unnamed;

/**
 * Currency exchange on the top-up screen. An amount of 0 only asks for the current terms.
 */
public final class ExchangeSender extends PacketWriter {
   private static ExchangeSender instance;

   public static ExchangeSender getInstance() {
      if (instance == null) {
         instance = new ExchangeSender();
      }

      return instance;
   }

   /**
    * -94 carries the amount as an int, then the flag as a byte. An amount of 0 only asks for the
    * terms.
    */
   public final void requestExchange(int amount, int flag) {
      this.begin((byte)-94);
      this.putInt(amount);
      this.putByte(flag);
      this.flush();
   }
}
