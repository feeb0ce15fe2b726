package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A loaded image with its size; index -1 marks an empty entry.
 */
public final class ImageEntry {
   public Image image;
   public int width;
   public int height;
   /**
    * Stays -1 until an image is set; Icons.draw skips such entries.
    */
   public int index = -1;
}
