package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Small status and menu icons, cut from the sheet /img/icons.png: square cells of SIZE pixels,
 * numbered left to right, then top to bottom.
 */
public final class Icons {
   private static final int SIZE = 16;
   private static Image sheet;
   private static ImageEntry[] cache;
   // answer for ids the sheet does not have
   private static final ImageEntry EMPTY = new ImageEntry();

   private Icons() {
   }

   public static ImageEntry get(int id) {
      if (sheet == null) {
         try {
            sheet = Image.createImage(Strings.basePath() + "/img/icons.png");
         } catch (IOException e) {
            e.printStackTrace();
            // A failed load returns EMPTY and leaves sheet null, so the next call tries to load
            // again.
            return EMPTY;
         }
         // Only whole cells count; e.g. a 100x40 sheet holds 6 x 2 = 12 icons, the leftover pixels
         // are ignored.
         cache = new ImageEntry[(sheet.getWidth() / SIZE) * (sheet.getHeight() / SIZE)];
      }
      if (id < 0 || id >= cache.length) {
         return EMPTY;
      }
      if (cache[id] == null) {
         int columns = sheet.getWidth() / SIZE;
         ImageEntry entry = new ImageEntry();
         // Id 7 on a 6-column sheet is column 1, row 1: cut at x 16, y 16.
         entry.image = Image.createImage(sheet, id % columns * SIZE, id / columns * SIZE, SIZE, SIZE, 0);
         entry.width = SIZE;
         entry.height = SIZE;
         entry.index = id;
         cache[id] = entry;
      }
      return cache[id];
   }

   public static void draw(Graphics g, int id, int x, int y, int anchor) {
      ImageEntry entry = get(id);
      // EMPTY keeps index -1, so a missing icon draws nothing.
      if (entry.index != -1) {
         g.drawImage(entry.image, x, y, anchor);
      }
   }
}
