package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An invite in the invite list, drawn with the inbox icon.
 */
final class InviteEntry extends MenuEntry {
   private final PlayerInfo info;

   InviteEntry(String label, Action action, PlayerInfo info) {
      super(label, action);
      this.info = info;
   }

   public final void draw(Graphics g, int x, int y) {
      // Icon 1, the inbox icon, centred on x,y (anchor 3).
      Icons.draw(g, 1, x, y, 3);
   }
}
