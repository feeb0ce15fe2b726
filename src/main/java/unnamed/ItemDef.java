package unnamed;

/**
 * One entry of the item catalogue (Registry.entries). Plain entries are fish and other goods;
 * wearable entries are HeroCards.
 */
public class ItemDef extends ItemTemplate {
   // shop: 1,6 head/face, 2,7 top/bottom, 3,8 other, 99 crafting; 0 = not sold
   public byte category;
   /**
    * Shown in the sell prompt as sell label, name and a question mark.
    */
   public String name;
}
