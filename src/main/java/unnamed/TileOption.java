package unnamed;

/**
 * A floor or wall tile the house editor offers; a price of -1 means not for that currency.
 */
public final class TileOption {
   public String name;
   public int goldPrice;
   public int coinPrice;
}
