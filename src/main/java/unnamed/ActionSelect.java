package unnamed;

import java.util.Vector;

/**
 * The "Select" key of an item tab: fires the highlighted entry of the shown tab.
 */
final class ActionSelect implements Action {
   private final CityScreen screen;
   private final Vector items;
   private final int capacity;
   private final int owner;

   ActionSelect(CityScreen screen, Vector items, int capacity, int owner) {
      this.screen = screen;
      this.items = items;
      this.capacity = capacity;
      this.owner = owner;
   }

   public final void execute() {
      int selected = MessageLog.currentIndex;
      // The highlight is checked against this tab's item count; an index at or past it selects
      // nothing.
      if (selected < this.items.size()) {
         ((MenuEntry)MessageLog.getInstance().lists[MessageLog.currentTab].elementAt(selected)).perform();
      }
   }
}
