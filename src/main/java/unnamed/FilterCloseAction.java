package unnamed;

/**
 * Runs when the filtered furniture list is dismissed: goes back to the category list.
 */
final class FilterCloseAction implements Action {
   private final CityMapScreen screen;

   FilterCloseAction(CityMapScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      CityMapScreen.reopenObjectList();
   }
}
