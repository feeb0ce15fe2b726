package unnamed;

/**
 * Receives the command id of a menu entry built with a listener.
 */
public interface Listener {
    /**
     * The id is the command number given to the MenuEntry together with this listener, e.g. 22 for
     * the notices.
     */
    void onMenuCommand(int id);
}
