/*
 * Clears the city map screen's selection, marks both last tile coordinates as -1, and hides the
 * loading indicator.
 */
package unnamed;

import main.GameHelper;

final class ResetAction implements Action {
   private CityMapScreen screen;

   ResetAction(CityMapScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      CityMapScreen.resetSelectionOf(this.screen);
      CityMapScreen.setLastTileY(this.screen, -1);
      CityMapScreen.setLastTileX(this.screen, -1);
      GameHelper.hideLoading();
   }
}
