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
  
  public final void execute()
  {
    // Only sends a request with this item id; nothing is opened locally.
    GameHelper.textInput.show(Strings.enterMaxAngle, new Payload(itemId), 1);
  }
}
