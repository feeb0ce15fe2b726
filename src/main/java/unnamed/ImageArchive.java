/*
 * Reads a packed archive resource into memory and serves its entries by name as MIDP images or as
 * raw byte copies. The format is a one-byte entry count, then for each entry a length-prefixed
 * name and a two-byte size, then all entry data back to back. Names and data are XOR-decoded with
 * a repeating key. The constructor reads everything, records each entry's offset and size, and
 * closes the stream. open installs the shared instance that loadPng and release use, so it has to
 * run first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageArchive {
   private int count;
   private String[] names;
   private int[] offsets;
   private int[] sizes;
   private String path;
   private DataInputStream stream;
   private int readPos;
   private byte[] data;
   private byte[] xorKey = "XOR_KEY_PLACEHOLDER".getBytes();
   /**
    * The key length is fixed at construction and is the modulus that cycles through the key.
    */
   private int keyLength = this.xorKey.length;
   static ImageArchive instance;

   /**
    * Requires a prior open call, since instance is dereferenced without a check.
    */
   public static void release() {
      instance.closeStream();
      instance = null;
      System.gc();
   }

   public ImageArchive(String path) {
      int totalSize = 0;
      int offset = 0;
      this.path = path;
      this.readPos = 0;
      this.stream = new DataInputStream(this.getClass().getResourceAsStream(this.path));

      try {
         // header: entry count, then per entry a name length, the name and the data size
         this.count = this.stream.readUnsignedByte();
         // readPos counts the header bytes consumed; the count byte adds 1.
         ++this.readPos;
         this.names = new String[this.count];
         this.offsets = new int[this.count];
         this.sizes = new int[this.count];

         int index;
         byte[] nameBytes;
         for(index = 0; index < this.count; ++index) {
            nameBytes = new byte[this.stream.readByte()];
            this.stream.read(nameBytes);
            this.decrypt(nameBytes);
            this.names[index] = new String(nameBytes);
            // Offsets accumulate the entry sizes, so sizes 100 and 40 give offsets 0 and 100
            // within data.
            this.offsets[index] = offset;
            this.sizes[index] = this.stream.readUnsignedShort();
            offset += this.sizes[index];
            totalSize += this.sizes[index];
            // Each entry header takes its name bytes plus one length byte and two size bytes,
            // hence the 3.
            this.readPos += nameBytes.length + 3;
         }

         this.data = new byte[totalSize];
         this.stream.readFully(this.data);
         // The whole data block is decoded in one pass, so the key position runs on across entries
         // rather than restarting at each entry's offset.
         this.decrypt(this.data);
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Closes the stream on both the normal path and the IOException path.
      this.closeStream();
   }

   public ImageArchive() {
   }

   public static Image loadPng(String name) {
      // Appends ".png", so callers pass the name without an extension.
      return instance.findImage((new StringBuilder()).append(name).append(".png").toString());
   }

   public static void open(String name) {
      // The path is Strings.basePath() followed directly by name, so name must carry any
      // separator.
      instance = new ImageArchive((new StringBuilder()).append(Strings.basePath()).append(name).toString());
   }

   // XOR with the repeating key; the same call encodes and decodes
   private void decrypt(byte[] bytes) {
      int length = bytes.length;

      for(int i = 0; i < length; ++i) {
         bytes[i] = (byte)(bytes[i] ^ this.xorKey[i % this.keyLength]);
      }

   }

   private void closeStream() {
      try {
         if(this.stream == null) {
            return;
         }

         this.stream.close();
      } catch (IOException e) {
         ;
      }

   }

   /**
    * Uses the first entry whose name equals the requested one exactly, and returns null when none
    * does.
    */
   private Image findImage(String name) {
      for(int i = 0; i < this.count; ++i) {
         if(this.names[i].compareTo(name) == 0) {
            return Image.createImage(this.data, this.offsets[i], this.sizes[i]);
         }
      }

      return null;
   }

   /**
    * Returns a new copy of the entry's bytes, so callers cannot alter the archive's data; an
    * unknown name gives null.
    */
   public final byte[] getBytes(String name) {
      for(int i = 0; i < this.count; ++i) {
         if(this.names[i].compareTo(name) == 0) {
            byte[] bytes = new byte[this.sizes[i]];
            System.arraycopy(this.data, this.offsets[i], bytes, 0, this.sizes[i]);
            return bytes;
         }
      }

      return null;
   }
}
