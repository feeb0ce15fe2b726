/*
 * Menu entry with code 13 that draws icon 64 while Level.status.count is positive, otherwise 63.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ToggleIconItem extends MenuEntry {
   ToggleIconItem(String text) {
      super(text, 13);
   }

   public final void draw(Graphics graphics, int x, int y) {
      Icons.draw(graphics, Level.status.count > 0?64:63, x, y, 3);
   }
}
