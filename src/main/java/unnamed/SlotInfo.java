package unnamed;

/**
 * A farm inventory slot: which item or object, its name and how many the farm holds.
 */
public final class SlotInfo {
   public int id;
   public String name;
   /**
    * How many of id the farm holds.
    */
   public int count;
}
