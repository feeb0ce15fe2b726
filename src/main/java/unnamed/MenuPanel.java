package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * The button strip at the bottom of a popup: a line of text split into a left and a right half,
 * one of which has the focus. A tap on a half focuses it and counts as a choice.
 */
public final class MenuPanel {
    public boolean visible = true;
    public int x;
    public int y;
    public int width;
    public int height;
    private String text = "";
    private int selected;
    private boolean focused;
    private boolean chosen;
    /** Horizontal scroll of a text wider than the strip. */
    private int offset;

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * An empty text takes no height, so the popup text is centred in the whole frame.
     */
    public final void setText(String text) {
        this.text = text;
        // Four pixels more than the font: the text is drawn 2 below the top, leaving 2 under it.
        this.height = text.length() > 0 ? Scale.fontHeight + 4 : 0;
        this.offset = 0;
    }

    public final void setSelected(int index) {
        this.selected = index;
    }

    public final int getSelected() {
        return this.selected;
    }

    /**
     * True when a half was tapped since the last update.
     */
    public final boolean hasSelection() {
        return this.visible && this.chosen;
    }

    public final void scroll(int deltaY) {
        if (!this.visible) {
            return;
        }
        // Positive only when the text is wider than the strip. A 150-pixel text in a 100-pixel
        // strip gives 50, so offset stays within -50..0.
        int overflow = GameHelper.font.measureText(this.text) - this.width;
        this.offset += deltaY;
        // Offset stays in [-overflow, 0], and text that fits never scrolls.
        if (this.offset > 0 || overflow <= 0) {
            this.offset = 0;
        } else if (this.offset < -overflow) {
            this.offset = -overflow;
        }
    }

    public final void update() {
        // Cleared on every update, so hasSelection holds for one update after the tap.
        this.chosen = false;
        if (!this.visible || !this.focused) {
            return;
        }
        if (GameHelper.pointerReleased && GameHelper.isPointerIn(this.x, this.y, this.width, this.height)) {
            // The release is consumed so nothing else handles the same tap.
            GameHelper.pointerReleased = false;
            // The middle pixel and everything right of it count as the right half (1).
            this.selected = GameHelper.pointerX < this.x + this.width / 2 ? 0 : 1;
            this.chosen = true;
        }
    }

    public final void paint(Graphics g) {
        if (!this.visible || this.height == 0) {
            return;
        }
        if (this.focused) {
            // The focused half is highlighted.
            g.setColor(0x8C5A1E);
            g.fillRect(this.x + (this.selected == 0 ? 0 : this.width / 2), this.y, this.width / 2, this.height);
        }
        g.setColor(0xE0B060);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        g.setClip(this.x, this.y, this.width, this.height);
        GameHelper.font.drawText(g, this.text, this.x + this.width / 2 + this.offset, this.y + 2, 2);
        // Paints after this one expect the full-screen clip back.
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
    }
}
