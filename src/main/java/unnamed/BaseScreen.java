package unnamed;

/**
 * Base of every full screen (GameHelper.currentScreen). Also holds the layout sizes and counters
 * the screens share.
 */
public abstract class BaseScreen extends ScreenBase {
    /** Height of a panel's title bar. */
    public static int titleHeight;
    /** Height of the top bar above panels. */
    public static int headerHeight;
    /** Height of a row in the text lists. */
    public static int rowHeight;
    /** Scroll offset of the chat text, reset when chat opens. */
    public static int scrollPosition;
    /** Chat messages that arrived while chat was not shown. */
    public static int unreadCount;
}
