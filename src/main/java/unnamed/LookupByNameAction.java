/*
 * Action that loads cached item data for itemCode, or requests it when no cached copy exists.
 */
package unnamed;

final class LookupByNameAction implements Action {
   private ItemMenu menu;
   private final byte itemCode;

   LookupByNameAction(ItemMenu menu, byte itemCode) {
      this.menu = menu;
      this.itemCode = itemCode;
   }

   public final void execute() {
      // The key is itemCode in decimal, so 7 gives "7". The storage index is reused to pick the
      // matching entry of the menu's data, and state becomes 1 in either case.
      String key = new StringBuffer().append(this.itemCode).toString();
      int index;
      if((index = ItemMenu.storage.indexOf(key)) == -1) {
         Requests.getInstance().requestItem(this.itemCode);
      } else {
         ItemMenu.storage.load((byte[])ItemMenu.dataOf(this.menu).elementAt(index));
      }

      this.menu.state = 1;
   }
}
