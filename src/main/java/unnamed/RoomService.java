package unnamed;

import main.GameMidlet;

/**
 * Card-room lobby: the table list of a room, taking a seat at a table and leaving it.
 */
public final class RoomService extends PacketWriter {
   private static RoomService instance;

   public static RoomService getInstance() {
      if (instance == null) {
         instance = new RoomService();
      }

      return instance;
   }

   /**
    * An empty password joins an open table; a locked one needs its password.
    */
   public final void join(byte roomNumber, String name, String password) {
      // -96 carries the room number, the table name, then the password, which may be empty.
      this.begin((byte)-96);
      this.putByte(roomNumber);
      this.writeString(name);
      this.writeString(password);
      this.flush();
   }

   public final void leave() {
      // -97 carries no fields.
      this.begin((byte)-97);
      this.flush();
   }

   public final void requestRoom(byte roomNumber) {
      // -95 asks for the table list of this room.
      this.begin((byte)-95);
      this.putByte(roomNumber);
      this.flush();
   }

   /**
    * Local only: the player no longer sits in a room. Nothing is sent.
    */
   public final void clearRoom() {
      GameMidlet.currentPlayer.inRoom = false;
   }
}
