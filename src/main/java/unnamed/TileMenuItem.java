package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A floor tile option in the build menu. Its id 17 makes handleAltCommand select the tile.
 */
final class TileMenuItem extends MenuEntry {
   private final int tileIndex;

   TileMenuItem(String label, int argument, int tileIndex) {
      super(label, 17, argument);
      this.tileIndex = tileIndex;
   }

   public final void paintContent(Graphics g, int x, int y) {
      // The tile frame is centred in the 27 * zoom cell, from the same sheet paintAsBackground
      // draws.
      Prefs.tileSheet.draw(this.tileIndex, x + 27 * Scale.scale / 2, y + 27 * Scale.scale / 2, 0, 3, g);
   }
}
