package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * Left half of the player info page: the avatar, its favourite item when it has one out (a Plot),
 * and the coin line. The stat bars fill the right half.
 */
final class StatsRow extends MenuEntry {
   private final Stage stage;
   private final Plot plot;
   private final PlayerInfo header;

   StatsRow(Action action, Stage stage, Plot plot, PlayerInfo header) {
      super(null, action);
      this.stage = stage;
      this.plot = plot;
      this.header = header;
   }

   public final void paintContent(Graphics g, int x, int y) {
      // Same content height as the stat bars use.
      int contentHeight = MessageLog.height - BaseScreen.titleHeight - (Scale.border << 1);
      // The centre of the left half is a quarter of the width in.
      int centerX = x + MessageLog.width / 4;
      // The feet sit at 3/5 of the content height, leaving room for the label below.
      int feetY = y + contentHeight * 3 / 5;
      this.stage.paint(g, centerX, feetY, false);
      if (this.plot != null) {
         Registry.get(this.stage.favoriteItem).draw(g, centerX + 30 * Scale.scale, feetY, 33);
      }
      GameHelper.font.drawText(g, this.header.label, centerX, feetY + 4, 2);
   }
}
