package unnamed;

/**
 * A bubble over a farm unit (HealAllTask).
 */
public final class Dialog extends ChatBubble {
    /**
     * Ticks, text and style pass straight to ChatBubble unchanged.
     */
    public Dialog(int ticks, String text, byte style) {
        super(ticks, text, style);
    }
}
