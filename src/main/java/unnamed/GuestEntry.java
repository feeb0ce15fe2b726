package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A pending invite in the main menu; firing it accepts the invite.
 */
final class GuestEntry extends MenuEntry {
   private final int index;
   private final PlayerInfo info;

   /**
    * Firing runs an InviteAction on the same PlayerInfo, which marks the invite answered.
    */
   GuestEntry(String name, int index, PlayerInfo info) {
      super(name, new InviteAction(info));
      this.index = index;
      this.info = info;
   }

   public final void draw(Graphics g, int x, int y) {
      // The inbox icon, as the main menu's inbox entry uses.
      Icons.draw(g, 1, x, y, 3);
   }
}
