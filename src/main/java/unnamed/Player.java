package unnamed;

/**
 * A character that can sit in a card room.
 */
public class Player extends Person {
    /** True while seated in a room; cleared on the room list. */
    public boolean inRoom;
    /** The area whose rooms ChapterNavigator.open lists. */
    public int chapter;
}
