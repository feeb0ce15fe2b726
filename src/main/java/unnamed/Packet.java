package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One framed message: a type byte and its payload. An outgoing packet buffers the payload so
 * its length is known before the frame is written; an incoming one reads its payload through
 * a single stream, so successive getStream() calls continue where the last read stopped.
 */
public class Packet {
   public byte type;
   private ByteArrayOutputStream buffer;
   private DataOutputStream out;
   private byte[] data;
   private DataInputStream in;

   /**
    * Outgoing: an empty payload to be written through writer().
    */
   public Packet(byte type) {
      this.type = type;
      this.buffer = new ByteArrayOutputStream();
      this.out = new DataOutputStream(this.buffer);
   }

   /**
    * Incoming: the payload as read from the socket.
    */
   public Packet(byte type, byte[] data) {
      this.type = type;
      this.data = data;
      this.in = new DataInputStream(new ByteArrayInputStream(data));
   }

   /**
    * Null for an outgoing packet.
    */
   public DataInputStream getStream() {
      return this.in;
   }

   /**
    * Null for an incoming packet.
    */
   public DataOutputStream writer() {
      return this.out;
   }

   /**
    * The same stream as writer(); PacketWriter reads it under this name.
    */
   public DataOutputStream output() {
      return this.out;
   }

   /**
    * The payload: what was written so far, or the bytes received.
    */
   public byte[] toByteArray() {
      // Only an outgoing packet has a buffer, so it returns the bytes written so far; an incoming
      // one returns the array it was given.
      if (this.buffer != null) {
         return this.buffer.toByteArray();
      }

      return this.data;
   }
}
