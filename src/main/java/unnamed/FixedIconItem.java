/*
 * Menu entry created with code 14 that always draws icon 61 centred on x, y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class FixedIconItem extends MenuEntry {
   FixedIconItem(String text) {
      super(text, 14);
   }

   public final void draw(Graphics graphics, int x, int y) {
      Icons.draw(graphics, 61, x, y, 3);
   }
}
