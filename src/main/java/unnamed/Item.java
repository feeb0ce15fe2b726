package unnamed;

/**
 * An item definition as the farm and the fishing code name it; the fields are in Sprite.
 */
public class Item extends Sprite {
}
