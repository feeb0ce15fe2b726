package unnamed;

import javax.microedition.lcdui.Graphics;

final class UnitInfoEntry
  extends MenuEntry
{
  private final Sprite item;
  private final byte kind;
  
  UnitInfoEntry(String label, Action action, Sprite item, byte kind)
  {
    super(label, action);
    this.item = item;
    this.kind = kind;
  }
  
  /**
   * The icon is centred in its cell, hence the half-cell offsets.
   */
  public final void drawIcon(Graphics g, int x, int y)
  {
    item.drawIcon(g, x + MessageLog.cellSize / 2, y + MessageLog.cellSize / 2, 3);
  }
  
  public final void openItemScreen()
  {
    // Only the entry whose kind matches the selected row rewrites the log; every other entry does
    // nothing.
    if (kind == MessageLog.selectedIndex)
    {
      MessageLog.clear();
      CityScreen.select(item);
      // Rarities other than 10, 20, 40 and 50 get an empty quality prefix.
      String str = "";
      if (item.rarity == 20) {
        str = Strings.qualityLabel20;
      } else if (item.rarity == 10) {
        str = Strings.qualityLabel10;
      } else if (item.rarity == 40) {
        str = Strings.qualityLabel40;
      } else if (item.rarity == 50) {
        str = Strings.qualityLabel50;
      }
      MessageLog.add(new StringBuffer(String.valueOf(str)).append(Registry.describe(item)).toString());
      MessageLog.add(main.GameHelper.describe(((Sprite)item).position[0], ((Sprite)item).position[1], true));
      MessageLog.add(new StringBuffer(String.valueOf(Strings.priceLabel)).append(Registry.priceText(item)).toString());
      // Reads CityScreen.tempCity, which the select call above is expected to have set.
      MessageLog.add(new StringBuffer(String.valueOf(Strings.statLabels[0])).append(CityScreen.tempCity.cityName).toString());
    }
  }
}
