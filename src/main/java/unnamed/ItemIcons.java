package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Animation strips of the farm items, one row of /img/farm.png per item id; every frame is a
 * SIZE pixel square.
 */
public final class ItemIcons {
   private static final int SIZE = 16;
   private static Image sheet;
   private static Hashtable strips = new Hashtable();

   private ItemIcons() {
   }

   public static Sprite iconFor(int id) {
      Integer key = new Integer(id);
      Sprite strip = (Sprite)strips.get(key);
      if (strip == null) {
         if (sheet == null) {
            try {
               sheet = Image.createImage(Strings.basePath() + "/img/farm.png");
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
         // Row id of the sheet at full width; e.g. id 3 is the strip at y 48, cut into 16x16
         // frames.
         strip = new Sprite(Image.createImage(sheet, 0, id * SIZE, sheet.getWidth(), SIZE, 0), SIZE, SIZE);
         // Cached per id, so each strip is cut only once.
         strips.put(key, strip);
      }
      return strip;
   }
}
