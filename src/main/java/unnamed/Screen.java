package unnamed;

/**
 * Base of the popups drawn over the current screen (GameHelper.activeDialog).
 */
public abstract class Screen extends BaseScreen {
    /** Index of the focused button of the popup's button strip. */
    public int selected;
}
