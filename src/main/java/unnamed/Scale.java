package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * Root of every screen: the size metrics shared by all drawing code, the three soft keys, and the
 * default lifecycle, key and paint handling that the screens override.
 */
public abstract class Scale implements Listener {
    /** Graphics multiplier, 1 or 2 (large screens use the double-size art). */
    public static int scale = 1;
    /** Inset of panel content under the title and at the bottom. */
    public static int border = 4;
    /** Height of a line of body text. */
    public static int fontHeight = 16;
    /** Margin of panels from the screen edge. */
    public static int edgeMargin = 5;
    /** Height of small status icons. */
    public static int iconSize = 24;

    /** Background of the soft-key bar (the font brings its own text colour). */
    private static final int BAR_COLOR = 0x3A2412;

    /** Pointer is dragging a list; list highlights are hidden meanwhile. */
    public static boolean dragging;

    public MenuEntry leftCommand;
    public MenuEntry centerCommand;
    public MenuEntry rightCommand;
    public int selectedIndex;
    public boolean active;

    /**
     * Sets the metrics from the screen size; GameHelper calls it at start and on size changes.
     */
    public static void init(int width, int height) {
        // Screens 400 pixels wide or more get double-size art: 400 gives scale 2, 399 gives scale
        // 1. The metrics below follow from it.
        scale = width >= 400 ? 2 : 1;
        border = 4 * scale;
        // fontHeight comes from the device font, not from scale.
        fontHeight = Font.getDefaultFont().getHeight();
        edgeMargin = 5 * scale;
        iconSize = 24 * scale;
        BaseScreen.titleHeight = fontHeight + 2 * border;
        BaseScreen.headerHeight = fontHeight + 2 * border;
        // Rows are at least 30 pixels per scale step: font 16 at scale 1 gives max(24, 30) = 30.
        BaseScreen.rowHeight = Math.max(fontHeight + 2 * border, 30 * scale);
    }

    /**
     * Makes this the current screen.
     */
    public void onEnter() {
        // Every screen that enters this way must be a BaseScreen, or the cast throws.
        GameHelper.currentScreen = (BaseScreen)this;
        this.active = true;
    }

    public void show() {
        onEnter();
    }

    public void open() {
        onEnter();
    }

    /**
     * Returns to this screen, e.g. to the city after a minigame.
     */
    public void refresh() {
        onEnter();
    }

    /**
     * Leaves this screen for the previous one on GameHelper's back stack.
     */
    public void close() {
        // clearState runs before popScreen brings the previous screen back.
        clearState();
        this.active = false;
        GameHelper.popScreen();
    }

    public void dismiss() {
        close();
    }

    /**
     * Drops what the screen loaded for its stay; run by close.
     */
    public void clearState() {
    }

    /**
     * The back key; screens that must ask first override it.
     */
    protected void showExitConfirm() {
        dismiss();
    }

    /**
     * Taps on the soft-key bar. Only the screen in front reacts, since some screens update the
     * screen below them too.
     */
    public void update() {
        if (GameHelper.currentScreen != this && GameHelper.activeDialog != this) {
            return;
        }
        int barY = GameHelper.screenHeight - GameHelper.footerHeight;
        if (GameHelper.pointerReleased && GameHelper.isPointerIn(0, barY, GameHelper.screenWidth, GameHelper.footerHeight)) {
            // Clearing the flag keeps other handlers from acting on the same release.
            GameHelper.pointerReleased = false;
            // The bar is split in thirds. On a 240-pixel screen, x < 80 is left, x > 160 is right
            // and the rest is centre.
            if (GameHelper.pointerX < GameHelper.screenWidth / 3) {
                select(this.leftCommand);
            } else if (GameHelper.pointerX > GameHelper.screenWidth * 2 / 3) {
                select(this.rightCommand);
            } else {
                select(this.centerCommand);
            }
        }
    }

    public void tick() {
    }

    /**
     * Draws the soft-key bar; screens draw their body first and then call this.
     */
    public void paint(Graphics g) {
        paintCommandBar(g, this.leftCommand, this.centerCommand, this.rightCommand);
    }

    /**
     * Draws the screen without its soft keys, as the backdrop of a dialog or panel.
     */
    public void paintAsBackground(Graphics g) {
    }

    /**
     * Soft keys (MicroEmulator codes: -6 left, -7 right, -5 fire), up/down move the list
     * selection, and the clear key (-8) goes back.
     */
    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case -6:
                select(this.leftCommand);
                break;
            case -7:
                select(this.rightCommand);
                break;
            case -5:
                select(this.centerCommand);
                break;
            case -1:
                // Up stops at 0. Down is not bounded here, so screens with lists must clamp in
                // setSelected.
                if (this.selectedIndex > 0) {
                    setSelected(this.selectedIndex - 1, false);
                }
                break;
            case -2:
                setSelected(this.selectedIndex + 1, false);
                break;
            case -8:
                showExitConfirm();
                break;
        }
    }

    /**
     * Selects a list row; confirm is true when the row was tapped (screens then run their default
     * command if it was already selected).
     */
    public void setSelected(int index, boolean confirm) {
        // The base only stores the index; confirm is used by overrides.
        this.selectedIndex = index;
    }

    public final void select(MenuEntry entry) {
        // An empty place (null) ignores the key or tap.
        if (entry != null) {
            entry.perform();
        }
    }

    /**
     * Soft keys and dialog results: (id, arg) of an entry without action or listener.
     */
    public void handleCommand(int id, int arg) {
    }

    /**
     * Choices made in a popup menu or list menu opened by this screen.
     */
    public void handleAltCommand(int id, int arg) {
    }

    public void onMenuCommand(int id) {
    }

    /**
     * Shows changed soft keys: both bars draw the fields and GameHelper repaints every frame, so
     * nothing more is needed.
     */
    public void refreshCommands() {
    }

    /**
     * Forgets a drag or tap still pending from the previous screen.
     */
    public final void resetTransients() {
        // dragging is static, so a drag left over would hide highlights on the next screen until
        // cleared.
        dragging = false;
        GameHelper.pointerPressed = false;
        GameHelper.pointerReleased = false;
    }

    public boolean onPointerPressed(int x, int y) {
        return false;
    }

    public void onPointerReleased(int x, int y) {
        // Screens may override this or just onRelease.
        onRelease();
    }

    public void onRelease() {
    }

    public void onPause() {
    }

    public void sendChat(String text) {
    }

    public void setFocused(boolean focused) {
    }

    public void scroll(int deltaY) {
    }

    public void relayout() {
    }

    /**
     * The bottom bar with the captions of the left, centre and right commands; missing commands
     * leave their place empty.
     */
    public static void paintCommandBar(Graphics g, MenuEntry left, MenuEntry center, MenuEntry right) {
        // Undoes any translate and clip a screen left, so the bar uses screen coordinates over the
        // full display.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        int barY = GameHelper.screenHeight - GameHelper.footerHeight;
        g.setColor(BAR_COLOR);
        g.fillRect(0, barY, GameHelper.screenWidth, GameHelper.footerHeight);
        // Captions are centred vertically: footer 30 and font 16 give barY + 7.
        int textY = barY + (GameHelper.footerHeight - fontHeight) / 2;
        if (left != null && left.caption != null) {
            // The left caption starts at the border, the centre one at mid-width, and the right
            // one ends at the border.
            GameHelper.font.drawText(g, left.caption, border, textY, 0);
        }
        if (center != null && center.caption != null) {
            GameHelper.font.drawText(g, center.caption, GameHelper.screenWidth / 2, textY, 2);
        }
        if (right != null && right.caption != null) {
            GameHelper.font.drawText(g, right.caption, GameHelper.screenWidth - border, textY, 1);
        }
    }
}
