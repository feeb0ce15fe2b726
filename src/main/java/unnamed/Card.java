package unnamed;

/**
 * A wearable item as the loadout screen names it; the fields are in ItemDef and Sprite.
 */
public class Card extends ItemDef {
}
