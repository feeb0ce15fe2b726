package unnamed;

import main.GameMidlet;

/**
 * A row of the filtered furniture list. The first run starts the placement preview of that item;
 * the second (the confirm soft key, or a second tap on the cursor tile) opens the purchase dialog.
 */
final class ItemSelectAction implements Action {
   private final CityMapScreen screen;
   private final int index;
   private final String filter;
   // Set by the first run, so the confirm key built there reaches the second step.
   private boolean armed;

   ItemSelectAction(CityMapScreen screen, int index, String filter) {
      this.screen = screen;
      this.index = index;
      this.filter = filter;
   }

   public final void execute() {
      // The second run comes from the confirm key set below, which holds this same instance; armed
      // is never cleared, so every later run opens the dialog.
      if (this.armed) {
         // Remembers the cell so the next item starts where this one was placed.
         CityMapScreen.setLastTileX(this.screen, CityMapScreen.getTileX(this.screen));
         CityMapScreen.setLastTileY(this.screen, CityMapScreen.getTileY(this.screen));
         CityMapScreen.openObjectDialog(this.screen, this.index, this.filter);
         return;
      }
      this.armed = true;
      CityMapScreen.recenterCursorOf(this.screen);
      // Puts the cursor back on the last placed cell, as picking a tile (case 17) does.
      if (CityMapScreen.getLastTileX(this.screen) != -1) {
         CityMapScreen.setTileX(this.screen, CityMapScreen.getLastTileX(this.screen));
         CityMapScreen.setTileY(this.screen, CityMapScreen.getLastTileY(this.screen));
         // The player stands on the cursor cell in map pixels, 24 per tile (tile 3 gives x 72).
         // The camera works in scaled pixels, hence the Scale.scale factor.
         GameMidlet.currentPlayer.x = CityMapScreen.getLastTileX(this.screen) * 24;
         GameMidlet.currentPlayer.y = CityMapScreen.getLastTileY(this.screen) * 24;
         Camera.getInstance().centerOn(GameMidlet.currentPlayer.x * Scale.scale, GameMidlet.currentPlayer.y * Scale.scale);
      }
      // paintAsBackground previews the Registry.items entry at this index under the cursor.
      CityMapScreen.setSelectedIndex(this.screen, this.index);
      CityMapScreen.editing = true;
      CityMapScreen.previewing = true;
      // The action is this object, so the confirm key reaches the armed branch above.
      this.screen.leftCommand = new MenuEntry(Strings.confirmLabel, this);
      // Command 4 of handleCommand resets the selection.
      this.screen.rightCommand = new MenuEntry(Strings.backLabel, 4);
      this.screen.centerCommand = null;
   }
}
