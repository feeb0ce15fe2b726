/*
 * Menu entry that draws an item's sprite in its cell. When its kind matches the log's current
 * index, it fills the message log with the item's wear slot and description, price, value and a
 * city name from the outfit preview.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class UnitInfoEntry
  extends MenuEntry
{
  private final Sprite item;
  /**
   * Compared with MessageLog.currentIndex; activate does nothing on a mismatch.
   */
  private final byte kind;
  
  UnitInfoEntry(String label, Action action, Sprite item, byte kind)
  {
    super(label, action);
    this.item = item;
    this.kind = kind;
  }
  
  public final void paintContent(Graphics g, int x, int y)
  {
    // Anchor 3 centres the sprite in a cell of MessageLog.cellSize.
    item.draw(g, x + MessageLog.cellSize / 2, y + MessageLog.cellSize / 2, 3);
  }
  
  public final void activate()
  {
    if (kind == MessageLog.currentIndex)
    {
      MessageLog.clear();
      // The cast requires item to be an ItemDef, and the selection is built before any line that
      // reads its result.
      CityScreen.buildSelectionFor((ItemDef) item);
      // Wear types other than 10, 20, 40 and 50 get an empty prefix.
      String str = "";
      if (item.type == 20) {
        str = Strings.faceLabel;
      } else if (item.type == 10) {
        str = Strings.headLabel;
      } else if (item.type == 40) {
        str = Strings.topLabel;
      } else if (item.type == 50) {
        str = Strings.bottomLabel;
      }
      MessageLog.add(new StringBuffer(String.valueOf(str)).append(Registry.describe(item)).toString());
      MessageLog.add(main.GameHelper.formatPrice(item.prices[0], item.prices[1], true));
      MessageLog.add(new StringBuffer(String.valueOf(Strings.valueLabel)).append(Registry.priceText(item)).toString());
      // Reads CityScreen.outfitPreview, which the select call above is expected to have set.
      MessageLog.add(new StringBuffer(String.valueOf(Strings.utilityMenuItems[0])).append(CityScreen.outfitPreview.cityName).toString());
    }
  }
}
