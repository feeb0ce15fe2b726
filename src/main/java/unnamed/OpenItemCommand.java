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
    // Opens the number prompt; its OK sends this item id with the value (Payload).
    GameHelper.textInput.show(Strings.enterMaxAngle, new Payload(itemId), 1);
  }
}
