package unnamed;

/**
 * An item definition as the catch display names it; the fields are in Sprite.
 */
public class ItemTemplate extends Item {
}
