package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal frames (tile sheets, small animations), and also the base of the item
 * definitions: the item fields sit here because the entries read them through Sprite references.
 */
public class Sprite {
   public Image image;
   public int frameWidth;
   public int frameHeight;
   public int frameCount;

   // item id = index in Registry.entries; -1 = no item
   public short id = -1;
   // wear slot: 10 head, 20 face, 30 body, 40 top, 50 bottom, 70 fishing rod, -1 pet, 0 goods
   public byte type;
   // -2 = not listed (currency only), -1 = base item, >= 0 = variant of that entry
   public short parent = -1;
   // the two currency prices
   public int[] prices = new int[2];
   public String label;
   // third detail line of the item entries (Registry.priceText)
   public String info = "";
   // index into Registry.itemFrames of the icon; -1 = none
   public short iconIndex = -1;

   public Sprite() {
   }

   public Sprite(Image image, int frameWidth, int frameHeight) {
      this.image = image;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      // Counts only whole frames. A 100x40 image with 32x20 frames gives 3 * 2 = 6, and partial
      // edge strips are dropped.
      this.frameCount = image.getWidth() / frameWidth * (image.getHeight() / frameHeight);
   }

   /**
    * The archive must be open (ImageArchive.open); the caller releases it afterwards.
    */
   public static Sprite load(String name, int frameWidth, int frameHeight) {
      return new Sprite(ImageArchive.loadPng(name), frameWidth, frameHeight);
   }

   // frames run left to right, then top to bottom
   public void draw(int frame, int x, int y, int transform, int anchor, Graphics g) {
      // Frame 4 in a sheet of 3 columns is column 1 of row 1.
      int columns = this.image.getWidth() / this.frameWidth;
      g.drawRegion(this.image, frame % columns * this.frameWidth, frame / columns * this.frameHeight, this.frameWidth, this.frameHeight, transform, x, y, anchor);
   }

   public void draw(Graphics g, int frame, int x, int y, int anchor) {
      this.draw(frame, x, y, 0, anchor, g);
   }

   /**
    * Draws the item's icon; an item without one draws nothing.
    */
   public void draw(Graphics g, int x, int y, int anchor) {
      // An item with iconIndex -1 draws nothing.
      if (this.iconIndex >= 0) {
         Stats region = Registry.itemFrames[this.iconIndex];
         // Regions are stored unscaled and multiplied to match the scaled sheet; a region x of 10
         // at scale 2 reads from 20.
         int f = Scale.scale;
         g.drawRegion(Registry.getImageSet(region.imageId).image, region.x * f, region.y * f, region.width * f, region.height * f, 0, x, y, anchor);
      }
   }
}
