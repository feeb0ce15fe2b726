package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A piece of furniture placed in a house: its item id (ItemData.id) and facing 0 or 2; x and y are
 * the pixel position of its tile corner.
 */
public final class PlacedItem extends Entity {
    public short itemId;
    public byte facing;

    public PlacedItem() {
        this.kind = 7;
    }

    /** Drawn the way CityMapScreen previews an item: its sprite shifted by the item's offsets. */
    public void render(Graphics g) {
        ItemData item = Registry.findItem(this.itemId);
        int z = Scale.scale;
        // Offsets are added in map pixels before scaling: offset 3 at scale 2 moves the sprite 6
        // screen pixels.
        Registry.drawItem(g, item.spriteIndex, (this.x + item.offsetX) * z, (this.y + item.offsetY) * z, 0);
    }
}
