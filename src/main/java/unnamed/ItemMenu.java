package unnamed;

import java.util.Vector;

/**
 * Item data blobs by item code (request -101, LookupByNameAction): the keys are the codes as
 * decimal text and the blobs sit at the same index of the menu's data; a miss asks the server,
 * whose answer is loaded.
 */
public final class ItemMenu {
   public static ItemMenu storage = new ItemMenu();
   private Vector keys = new Vector();
   private Vector data = new Vector();
   // the blob last loaded
   public byte[] current;
   // 1 once a lookup has run
   public int state;

   /**
    * -1 when that code was never stored.
    */
   public final int indexOf(String key) {
      return this.keys.indexOf(key);
   }

   public final void load(byte[] bytes) {
      this.current = bytes;
   }

   /**
    * The server's answer for a code: kept under it for the next lookup, and loaded.
    */
   public final void store(byte code, byte[] bytes) {
      // Keys are decimal text so indexOf finds them by the code string; the blob goes in at the
      // same index.
      this.keys.addElement(String.valueOf(code));
      this.data.addElement(bytes);
      load(bytes);
   }

   /**
    * Blobs in the same order as the keys, so an index from indexOf finds the blob.
    */
   static Vector dataOf(ItemMenu menu) {
      return menu.data;
   }
}
