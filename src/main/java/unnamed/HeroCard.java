package unnamed;

/**
 * A wearable item: it fits one avatar kind and has a picture and an offset for every pose.
 */
public final class HeroCard extends Card {
   // avatar kind (side) the item fits; 0 = any
   public byte heroType;
   // sum of both prices; 0 = free starting gear
   public int cost;
   // per pose + 1: index into Registry.itemFrames
   public short[] slotIndices;
   // per pose + 1: offset of the picture from the owner's feet, unscaled pixels
   public short[] offsetsX;
   /**
    * Same length as offsetsX: the vertical offset per pose + 1, in unscaled pixels.
    */
   public short[] offsetsY;
}
