package unnamed;

import main.GameHelper;

final class OpenItemCommand
  implements Action
{
  private final short itemId;
  
  OpenItemCommand(short itemId)
  {
    this.itemId = itemId;
  }
  
  public final void openItemScreen()
  {
    // Only sends a request with this item id; nothing is opened locally.
    GameHelper.network.send(GameText.enterMaxAngle, new Payload(itemId), 1);
  }
}
