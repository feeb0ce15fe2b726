package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * The touch look of the UI. Statics: whether touch UI is on, and the three-button soft-key bar
 * that touch screens draw themselves. The instance (GameHelper.skin) takes taps on that bar and
 * draws the touch frames, headers and list highlight.
 */
public final class TouchUi {
    /** Touch UI on: screens draw and poll the touch soft-key bar instead of the key bar. */
    public static boolean enabled;
    /** Command-bar state pushed by the showing screen (RoomSelectScreen 1/2); 0 after reset. */
    public static int state;
    /** Button held down (0 left, 1 centre, 2 right), -1 for none. */
    private static int pressed = -1;

    public static void reset() {
        pressed = -1;
        state = 0;
    }

    /**
     * Bottom bar with up to three buttons (left, centre, right); null entries leave a gap.
     * Without touch UI it is the keypad's command bar (RoomSelectScreen draws it in both modes).
     */
    public static void paintSoftKeys(Graphics g, MenuEntry left, MenuEntry center, MenuEntry right) {
        if (!enabled) {
            Scale.paintCommandBar(g, left, center, right);
            return;
        }
        int h = GameHelper.footerHeight;
        int y = GameHelper.screenHeight - h;
        int w = GameHelper.screenWidth / 3;
        // In screen coordinates, whatever translation the screen's body left behind.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        g.setColor(0x1E120A);
        g.fillRect(0, y, GameHelper.screenWidth, h);
        MenuEntry[] keys = { left, center, right };
        for (int i = 0; i < 3; ++i) {
            if (keys[i] == null || keys[i].caption == null) {
                continue;
            }
            g.setColor(i == pressed ? 0xFFB030 : 0x6B3F16);
            g.fillRoundRect(i * w + 2, y + 2, w - 4, h - 4, 8, 8);
            GameHelper.font.drawText(g, keys[i].caption, i * w + w / 2, y + (h - Scale.fontHeight) / 2, 2);
        }
    }

    /**
     * Per frame: a tap on a bar button runs its entry.
     */
    public final void updateSoftKeys(MenuEntry left, MenuEntry center, MenuEntry right) {
        MenuEntry e = tappedKey(left, center, right);
        if (e != null) {
            e.perform();
        }
    }

    /**
     * The popup's bar (left and right only); the fire key runs the focused button (0 left, else
     * right). MenuEntry.perform sends plain ids to the open popup.
     */
    public final void updateSoftKeys(MenuEntry left, MenuEntry right, int selected) {
        MenuEntry e = tappedKey(left, null, right);
        if (e == null && GameHelper.keyStates[5]) {
            GameHelper.keyStates[5] = false;
            e = selected == 0 ? left : right;
        }
        if (e != null) {
            e.perform();
        }
    }

    /** Tracks the press on the bar; returns the entry whose button was released on, or null. */
    private static MenuEntry tappedKey(MenuEntry left, MenuEntry center, MenuEntry right) {
        int y = GameHelper.screenHeight - GameHelper.footerHeight;
        int w = GameHelper.screenWidth / 3;
        MenuEntry[] keys = { left, center, right };
        if (GameHelper.pointerPressed && GameHelper.pointerY >= y) {
            pressed = GameHelper.pointerX / w;
            if (pressed > 2) {
                pressed = 2;
            }
        }
        if (!GameHelper.pointerReleased) {
            return null;
        }
        int hit = -1;
        for (int i = 0; i < 3; ++i) {
            if (keys[i] != null && GameHelper.isPointerIn(i * w, y, w, GameHelper.footerHeight)) {
                hit = i;
            }
        }
        pressed = -1;
        if (hit == -1) {
            return null;
        }
        // The tap is used up here, so the screen below does not act on it too.
        GameHelper.pointerReleased = false;
        return keys[hit];
    }

    public final void setState(byte s) {
        state = s;
    }

    /** Highlight behind the selected list row. */
    public final void paintHighlight(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x8C5A1E);
        g.fillRoundRect(x, y, w, h, 8, 8);
        g.setColor(0xFFB030);
        g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
    }

    /** Full-screen backdrop of the touch screens that draw no screen behind them. */
    public final void paintBackground(Graphics g) {
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        g.setColor(0x3B2615);
        g.fillRect(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
    }

    /**
     * Top bar of a touch screen: two values (the player's currencies) in the bar, the title in a
     * 25 px strip under it.
     */
    public final void paintHeader(Graphics g, String title, String first, String second) {
        int h = BaseScreen.headerHeight;
        g.setColor(0x1E120A);
        g.fillRect(0, 0, GameHelper.screenWidth, h);
        GameHelper.font.drawText(g, first, 5, (h - Scale.fontHeight) / 2, 0);
        GameHelper.font.drawText(g, second, GameHelper.screenWidth - 5 - GameHelper.font.measureText(second), (h - Scale.fontHeight) / 2, 0);
        g.setColor(0x6B3F16);
        g.fillRect(0, h, GameHelper.screenWidth, 25);
        GameHelper.font.drawText(g, title, GameHelper.screenWidth / 2, h + (25 - Scale.fontHeight) / 2, 2);
    }

    /** Popup frame; style 0 is the message box. */
    public final void drawFrame(Graphics g, int x, int y, int w, int h, int style) {
        g.setColor(0x1E120A);
        g.fillRoundRect(x + 3, y + 3, w, h, 12, 12);
        g.setColor(style == 0 ? 0x3B2615 : 0x6B3F16);
        g.fillRoundRect(x, y, w, h, 12, 12);
        g.setColor(0xE0B060);
        g.drawRoundRect(x, y, w - 1, h - 1, 12, 12);
    }

    /** Empty bottom bar, under drawCommands. */
    public final void drawCommandBar(Graphics g) {
        g.setColor(0x1E120A);
        g.fillRect(0, GameHelper.screenHeight - GameHelper.footerHeight, GameHelper.screenWidth, GameHelper.footerHeight);
    }

    /** The popup's two buttons; the focused one (0 left, else right) is highlighted. */
    public final void drawCommands(Graphics g, MenuEntry left, MenuEntry right, int selected) {
        int h = GameHelper.footerHeight;
        int y = GameHelper.screenHeight - h;
        int w = GameHelper.screenWidth / 3;
        MenuEntry[] keys = { left, right };
        for (int i = 0; i < 2; ++i) {
            if (keys[i] == null || keys[i].caption == null) {
                continue;
            }
            int x = i == 0 ? 0 : 2 * w;
            g.setColor((i == 0) == (selected == 0) ? 0xFFB030 : 0x6B3F16);
            g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 8, 8);
            GameHelper.font.drawText(g, keys[i].caption, x + w / 2, y + (h - Scale.fontHeight) / 2, 2);
        }
    }
}
