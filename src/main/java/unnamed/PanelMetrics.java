package unnamed;

import main.GameHelper;

/**
 * Size of the standard keypad-mode panel: the screen less a 10 px margin at each side, and less
 * the top and bottom bars and 10 px in height (as ChatScreen lays out its panel).
 */
public final class PanelMetrics {
    private static PanelMetrics instance;
    public int width;
    public int height;

    /** Re-reads the screen size on each call, so the values follow size changes. */
    public static PanelMetrics getInstance() {
        // One shared instance, so a reference kept from an earlier call sees the values of the
        // latest call.
        if (instance == null) {
            instance = new PanelMetrics();
        }
        // A 240x320 screen with a 30 px header and a 30 px footer gives 220 by 250.
        instance.width = GameHelper.screenWidth - 20;
        instance.height = GameHelper.screenHeight - GameHelper.headerHeight - GameHelper.footerHeight - 10;
        return instance;
    }
}
