package unnamed;

/**
 * The shop entry of the main menu: lists the shop categories.
 */
final class ShopAction implements Action {
   ShopAction() {
   }

   public final void execute() {
      // Holds no state of its own; each run asks the city screen for the category list.
      CityScreen.getInstance().showCategories();
   }
}
