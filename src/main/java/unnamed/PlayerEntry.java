package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * A player in the main menu list. Like the player entries of buildPlayerMenu it carries command 2
 * with the player's position in playerList; its icon is the player's level.
 */
final class PlayerEntry extends MenuEntry {
   private final PlayerInfo info;

   PlayerEntry(String name, int index, PlayerInfo info) {
      super(name, 2, index);
      this.info = info;
   }

   public final void draw(Graphics g, int x, int y) {
      // Raised by half a line of the small font, so the level text is centred on y.
      GameHelper.smallFont.drawText(g, String.valueOf(this.info.level), x, y - GameHelper.smallFont.getLineHeight() / 2, 2);
   }
}
