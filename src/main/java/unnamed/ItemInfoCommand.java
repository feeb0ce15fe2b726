/*
 * Action that opens the detail screen for its sprite's id, passing 1.
 */
package unnamed;

final class ItemInfoCommand
  implements Action
{
  private final Sprite item;
  
  ItemInfoCommand(Sprite item)
  {
    this.item = item;
  }
  
  public final void execute()
  {
    DetailScreen.getInstance().showItem(item.id, 1);
  }
}
