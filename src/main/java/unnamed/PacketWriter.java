/*
 * Singleton that builds outgoing client packets. Each method calls begin with its packet code,
 * appends a fixed payload through the put helpers or connection.output(), then calls flush. Some
 * also update the UI, either showing the wait text after the send or closing the dialog before or
 * after it. Writes that throw are caught and ignored, and the packet is flushed anyway.
 */
package unnamed;

import java.io.IOException;

import main.GameHelper;

public class PacketWriter extends PacketBase {
   /**
    * Created on the first getInstance call and shared afterwards.
    */
   private static PacketWriter instance;

   public static PacketWriter getInstance() {
      if(instance == null) {
         instance = new PacketWriter();
      }

      return instance;
   }

   /**
    * The payload is one short; the wait text is shown only after flush.
    */
   public final void sendWithShort(short value) {
      this.begin((byte)54);
      this.putShort(value);
      this.flush();
      GameHelper.showMessage(Strings.waitText);
   }

   /**
    * Packet 55 carries no payload and is followed by the wait text; 56 does the same, and 60 is
    * sent without the wait text.
    */
   public final void sendOpen55() {
      this.begin((byte)55);
      this.flush();
      GameHelper.showMessage(Strings.waitText);
   }

   public final void sendOpen56() {
      this.begin((byte)56);
      this.flush();
      GameHelper.showMessage(Strings.waitText);
   }

   public final void sendOpen60() {
      this.begin((byte)60);
      this.flush();
   }

   /**
    * The payload is one 4-byte int; sendInt69 uses the same layout.
    */
   public final void sendInt61(int value) {
      this.begin((byte)61);
      this.putInt(value);
      this.flush();
   }

   /**
    * The payload is itemId as a short, then kind and count as one byte each. writeByte keeps only
    * the low 8 bits, so a count of 300 arrives as 44. The dialog closes after the flush.
    */
   public final void sendSellItem(short itemId, byte kind, int count) {
      this.begin((byte)62);

      try {
         connection.output().writeShort(itemId);
         connection.output().writeByte(kind);
         connection.output().writeByte(count);
      } catch (IOException e) {
         ;
      }

      this.flush();
      GameHelper.closeDialog();
   }

   public final void sendShort63(short value) {
      this.begin((byte)63);
      this.putShort(value);
      this.flush();
   }

   /**
    * The payload is first as a 4-byte int, then second and third as single bytes.
    */
   public final void sendIntByteByte64(int first, int second, int third) {
      this.begin((byte)64);

      try {
         connection.output().writeInt(first);
         connection.output().writeByte(second);
         connection.output().writeByte(third);
      } catch (IOException e) {
         ;
      }

      this.flush();
   }

   /**
    * itemId is written as a short, so only its low 16 bits arrive.
    */
   public final void sendUseOnUnit(int levelId, int unitId, int itemId) {
      this.begin((byte)65);

      try {
         connection.output().writeInt(levelId);
         connection.output().writeByte(unitId);
         connection.output().writeShort(itemId);
      } catch (IOException e) {
         ;
      }

      this.flush();
   }

   /**
    * The payload is a 4-byte int followed by one byte; packets 70, 72, 73, 74 and 75 use the same
    * layout.
    */
   public final void sendIntByte66(int first, int second) {
      this.begin((byte)66);

      try {
         connection.output().writeInt(first);
         connection.output().writeByte(second);
      } catch (IOException e) {
         ;
      }

      this.flush();
   }

   public final void sendIntByte70(int first, int second) {
      this.begin((byte)70);

      try {
         connection.output().writeInt(first);
         connection.output().writeByte(second);
      } catch (Exception e) {
         ;
      }

      this.flush();
   }

   public final void sendInt69(int value) {
      this.begin((byte)69);
      this.putInt(value);
      this.flush();
   }

   public final void sendIntByte74(int first, int second) {
      this.begin((byte)74);

      try {
         connection.output().writeInt(first);
         connection.output().writeByte(second);
      } catch (Exception e) {
         ;
      }

      this.flush();
   }

   public final void sendIntByte73(int first, byte second) {
      this.begin((byte)73);

      try {
         connection.output().writeInt(first);
         connection.output().writeByte(second);
      } catch (Exception e) {
         ;
      }

      this.flush();
   }

   /**
    * The dialog is closed before the packet starts; item.id and count each go out as one byte.
    */
   public final void sendItemCount(Item item, int count) {
      GameHelper.closeDialog();
      this.begin((byte)71);

      try {
         connection.output().writeByte(item.id);
         connection.output().writeByte(count);
      } catch (Exception e) {
         ;
      }

      this.flush();
   }

   public final void sendIntByte72(int first, int second) {
      this.begin((byte)72);

      try {
         connection.output().writeInt(first);
         connection.output().writeByte(second);
      } catch (Exception e) {
         ;
      }

      this.flush();
   }

   public final void sendIntByte75(int first, int second) {
      this.begin((byte)75);

      try {
         connection.output().writeInt(first);
         connection.output().writeByte(second);
      } catch (Exception e) {
         ;
      }

      this.flush();
   }

   /**
    * Mode is always sent, and extra follows only when mode is 1. For example, mode 1 with extra 5
    * sends two bytes, while mode 0 sends one and ignores extra. Packets 81, 90 and 94 follow the
    * same rule.
    */
   public final void sendGroupPair80(int mode, int extra) {
      this.begin((byte)80);
      this.putByte(mode);
      if(mode == 1) {
         this.putByte(extra);
      }

      this.flush();
   }

   public final void sendGroupPair81(int mode, int extra) {
      this.begin((byte)81);
      this.putByte(mode);
      if(mode == 1) {
         this.putByte(extra);
      }

      this.flush();
   }

   public final void sendShort82(short value) {
      this.begin((byte)82);
      this.putShort(value);
      this.flush();
   }

   /**
    * The payload is a single byte taken from value; packets 86 and 93 use the same form.
    */
   public final void sendGroup84(int value) {
      this.begin((byte)84);
      this.putByte(value);
      this.flush();
   }

   public final void sendGroup86(int value) {
      this.begin((byte)86);
      this.putByte(value);
      this.flush();
   }

   public final void sendGroupPair90(int mode, int extra) {
      this.begin((byte)90);
      this.putByte(mode);
      if(mode == 1) {
         this.putByte(extra);
      }

      this.flush();
   }

   public final void sendGroupPair94(int mode, int extra) {
      this.begin((byte)94);
      this.putByte(mode);
      if(mode == 1) {
         this.putByte(extra);
      }

      this.flush();
   }

   /**
    * Closes the dialog before sending value as a short.
    */
   public final void sendShort91(short value) {
      GameHelper.closeDialog();
      this.begin((byte)91);
      this.putShort(value);
      this.flush();
   }

   public final void sendGroup93(int value) {
      this.begin((byte)93);
      this.putByte(value);
      this.flush();
   }

   /**
    * The payload is one zero byte with no caller-supplied data.
    */
   public final void sendFlag96() {
      this.begin((byte)96);
      this.putByte(0);
      this.flush();
   }
}
