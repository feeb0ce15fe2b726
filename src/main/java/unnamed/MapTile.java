/*
 * Map tile record whose draw method renders its sprite taken from Icons.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapTile {
   public short tileType;
   public short spriteIndex;
   public boolean solid;
   public short x;
   public short y;
   public byte layer;
   public byte flags;
   public String label;

   public final void draw(Graphics graphics, int drawX, int drawY) {
      ImageEntry entry;
      // An index of -1 means there is no image, so nothing is drawn; anchor 3 is HCENTER |
      // VCENTER, which centres the image on drawX, drawY.
      if((entry = Icons.get(this.spriteIndex)).index != -1) {
         graphics.drawRegion(entry.image, 0, 0, entry.width, entry.height, 0, drawX, drawY, 3);
      }
   }
}
