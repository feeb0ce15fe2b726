package unnamed;

/**
 * One quest category of showCategories: lists the quests of that category.
 */
final class CategoryAction implements Action {
   private final int category;

   CategoryAction(int category) {
      this.category = category;
   }

   public final void execute() {
      // category indexes Strings.categoryLabels, so it must be within that array.
      CityScreen.getInstance().showCategory(Strings.categoryLabels[this.category], this.category);
   }
}
