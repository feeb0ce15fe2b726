package unnamed;

/**
 * A city marker on the world map: its cell, id (819 and up) and name.
 */
public final class MapObject {
    /**
     * Cells are single bytes, so a marker can sit at most at column or row 127.
     */
    public byte column;
    public byte row;
    /**
     * MapScreen.init compares this with CityScreen.pendingCityId to place its starting cursor.
     */
    public short id;
    public String name;
}
