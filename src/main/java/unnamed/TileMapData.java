package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The house tile sheet and the server version it was saved with (record "avatarTileMap").
 */
public final class TileMapData {
   public short version;
   public Image image;
}
