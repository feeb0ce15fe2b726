package unnamed;

/**
 * Confirm key while a placed object is being moved (menu case 11): drops it on the cursor tile and
 * goes back to arrange mode.
 */
final class MoveConfirmAction implements Action {
   private final CityMapScreen screen;
   private final PlacedItem target;

   MoveConfirmAction(CityMapScreen screen, PlacedItem target) {
      this.screen = screen;
      this.target = target;
   }

   public final void execute() {
      // cannotPlace shows the reason itself; the object stays in hand so another tile can be tried.
      if (CityMapScreen.checkPlacement(this.screen, Registry.findItem(this.target.itemId))) {
         return;
      }
      // The pending position holds the tile the object was picked up from.
      Point from = CityMapScreen.getPendingPosition(this.screen);
      int tileX = CityMapScreen.getTileX(this.screen);
      int tileY = CityMapScreen.getTileY(this.screen);
      // The server gets the old tile, from the pending position, and the new tile under the
      // cursor, before the object moves here.
      ScreenManager.getInstance().sendMoveItem(this.target.itemId, from.x, from.y, tileX, tileY, this.target.facing);
      // Tile to pixel corner at 24 map pixels per tile, as Prefs.tileSize: tile (3, 5) gives (72,
      // 120).
      this.target.x = tileX * 24;
      this.target.y = tileY * 24;
      // Same border shift as addObject.
      if (CityMapScreen.checkBorder(this.target)) {
         ++this.target.y;
      }
      CityMapScreen.stampFootprint(this.target);
      // Re-sorted because y changed, so the object is drawn at its new depth.
      Prefs.sortByDepth(Prefs.objects);
      this.screen.selectedObjectIndex = -1;
      CityMapScreen.setSelectedIndex(this.screen, -1);
      CityMapScreen.enterEditModeOf(this.screen);
      MapCache.invalidate();
   }
}
