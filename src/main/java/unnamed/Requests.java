package unnamed;

import main.GameHelper;
import main.GameMidlet;

/**
 * Smaller requests: creating the character, fetching item data, using a slot.
 */
public final class Requests extends PacketWriter {
   private static Requests instance;

   /**
    * Created on first use and reused. Every request goes through this one writer, so each must run
    * from begin to flush before the next starts.
    */
   public static Requests getInstance() {
      if (instance == null) {
         instance = new Requests();
      }

      return instance;
   }

   /**
    * Creates the character from the loadout preview: its side, its part ids and the option
    * chosen in the menu. The server answers with the city.
    */
   public final void createCharacter() {
      this.begin((byte)-100);
      this.putByte(GameMidlet.avatar.heroType);
      // The part count goes before the ids so the server knows how many shorts follow.
      this.putByte(GameMidlet.avatar.parts.size());
      for (int i = 0; i < GameMidlet.avatar.parts.size(); ++i) {
         this.putShort(((Part)GameMidlet.avatar.parts.elementAt(i)).id);
      }

      // If writing the flag fails, the request is still sent without it.
      try {
         this.message.writer().writeBoolean(GameHelper.optionFlag);
      } catch (Exception e) {
      }

      this.flush();
   }

   public final void requestItem(byte code) {
      this.begin((byte)-101);
      this.putByte(code);
      this.flush();
   }

   public final void useSlot(int itemId, byte slot, int value) {
      this.begin((byte)-102);
      this.putInt(itemId);
      this.putByte(slot);
      this.putInt(value);
      this.flush();
   }
}
