package unnamed;

/**
 * The world map's home key: leaves the map by rejoining the current one.
 */
final class HomeAction implements Action {
   HomeAction() {
   }

   /**
    * Rejoins the map the player is already on instead of choosing a new one.
    */
   public final void execute() {
      CityScreen.rejoinMap();
   }
}
