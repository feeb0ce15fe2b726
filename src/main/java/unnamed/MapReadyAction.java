package unnamed;

/**
 * Runs when a city is chosen on the world map: enters that city.
 */
final class MapReadyAction implements Action {
   MapReadyAction() {
   }

   public final void execute() {
      // When this runs from MapScreen.choose, selected was set just before.
      CityScreen.enterCityById(MapScreen.getInstance().selected.id);
   }
}
