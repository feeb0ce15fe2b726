package unnamed;

/**
 * A region of an image sheet, in unscaled pixels (Registry.itemFrames).
 */
public final class Stats {
   /**
    * Multiplied by Scale.scale when drawn (Sprite.draw).
    */
   public int x;
   public int y;
   public int width;
   public int height;
   // sheet number for Registry.getImageSet
   public byte imageId;
}
