/*
 * Menu entry for one item slot: it draws the slot's sprite centred in its cell and, when the slot
 * is the log's current index, lists the item's label, price, card name and owner in the message
 * log. An item whose id is -1 is resolved through Registry from itemIds[slot]. If the id is still
 * -1 after that, the slot is empty and is neither drawn nor described.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

final class ItemSlotEntry
  extends MenuEntry
{
  private final Sprite item;
  private final short[] itemIds;
  private final int slot;
  private final int mode;
  
  ItemSlotEntry(String label, Action action, Sprite item, short[] itemIds, int slot, int mode)
  {
    super(label, action);
    this.item = item;
    this.itemIds = itemIds;
    this.slot = slot;
    this.mode = mode;
  }
  
  public final void paintContent(Graphics g, int x, int y)
  {
    Sprite sprite = item;
    if (item.id == -1) {
      sprite = Registry.get(itemIds[slot]);
    }
    if (sprite.id != -1) {
      sprite.draw(g, x + MessageLog.cellSize / 2, y + MessageLog.cellSize / 2, 3);
    }
  }
  
  public final void activate()
  {
    if (slot == MessageLog.currentIndex)
    {
      Sprite sprite = item;
      if (item.id == -1) {
        sprite = Registry.get(itemIds[slot]);
      }
      if (sprite.id != -1)
      {
        MessageLog.clear();
        MessageLog.add(sprite.label);
        // The price line is added only in mode -1.
        if (mode == -1) {
          MessageLog.add(main.GameHelper.formatPrice(sprite.prices[0], sprite.prices[1], false));
        }
        if ((sprite instanceof HeroCard)) {
          MessageLog.add(new StringBuffer(String.valueOf(Strings.utilityMenuItems[0])).append(((HeroCard)sprite).name).toString());
        }
        MessageLog.add(new StringBuffer(String.valueOf(Strings.ownerLabel)).append(GameMidlet.currentPlayer.name).toString());
      }
    }
  }
}
