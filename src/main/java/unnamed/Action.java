package unnamed;

/**
 * A deferred piece of work: the command behind a menu entry, dialog button or prompt.
 */
public interface Action {
    /**
     * Called when its entry, button or prompt is chosen.
     */
    void execute();
}
