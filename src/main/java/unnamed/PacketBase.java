package unnamed;

import java.io.IOException;

/**
 * Builds one outgoing packet at a time and hands it to GameController. Each step has more than
 * one name (begin/beginPacket/writeCommand, put.../write..., flush/sendPacket/send). Write errors
 * are swallowed, so no member throws a checked exception.
 */
public abstract class PacketBase {
   /** The packet being built; null between packets. */
   protected Packet message;
   /** The same packet under the name PacketWriter uses. */
   protected Packet connection;

   public void begin(byte type) {
      // Starts a new packet. A packet still open and not flushed is dropped, not sent.
      this.message = this.connection = new Packet(type);
   }

   public void beginPacket(byte type) {
      this.begin(type);
   }

   public void writeCommand(byte type) {
      this.begin(type);
   }

   public void putByte(int value) {
      try {
         // Needs an open packet: message is null before the first begin and after each flush.
         this.message.writer().writeByte(value);
      } catch (IOException e) {
      }
   }

   public void putShort(int value) {
      try {
         this.message.writer().writeShort(value);
      } catch (IOException e) {
      }
   }

   public void putInt(int value) {
      try {
         this.message.writer().writeInt(value);
      } catch (IOException e) {
      }
   }

   public void writeByte(int value) {
      this.putByte(value);
   }

   public void writeShort(int value) {
      this.putShort(value);
   }

   public void writeInt(int value) {
      this.putInt(value);
   }

   public void writeString(String value) {
      try {
         // writeUTF writes a two-byte length, then the modified UTF-8 bytes.
         this.message.writer().writeUTF(value);
      } catch (IOException e) {
      }
   }

   /**
    * Sends the packet built since begin; does nothing when none is open.
    */
   public void flush() {
      if (this.message == null) {
         return;
      }

      GameController.getInstance().sendPacket(this.message);
      // Cleared after sending, so a second flush sends nothing and the next put needs a new begin.
      this.message = this.connection = null;
   }

   public void sendPacket() {
      this.flush();
   }

   public void send() {
      this.flush();
   }

   /**
    * Asks for the effect owned by that player (the answer updates its duration).
    */
   public void requestEffect(int ownerId) {
      this.begin((byte)109);
      this.putInt(ownerId);
      this.flush();
   }

   /**
    * Invites that player; the server passes it on as a request to the other player.
    */
   public void sendInvite(int playerId) {
      this.begin((byte)-20);
      this.putInt(playerId);
      this.flush();
   }
}
