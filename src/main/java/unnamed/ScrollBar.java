package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The drawn scroll indicator beside a list. The thumb follows ScrollState.offset; it is drawn
 * brighter for a while after the pointer lets go of the list.
 */
public final class ScrollBar {
    /**
     * One bar is shared by whichever list is showing; setRange replaces the previous list's sizes.
     */
    private static ScrollBar instance;
    private int contentHeight;
    private int viewHeight;
    private int position;
    private int shownTicks;

    public static ScrollBar getInstance() {
        if (instance == null) {
            instance = new ScrollBar();
        }
        return instance;
    }

    public final void setRange(int contentHeight, int viewHeight) {
        this.contentHeight = contentHeight;
        this.viewHeight = viewHeight;
    }

    /**
     * Called when a drag ends; restarts the highlight of the thumb.
     */
    public final void setPosition(int offset, int pointerY) {
        this.position = offset;
        // The highlight lasts 20 paints; each paint call counts it down by one.
        this.shownTicks = 20;
    }

    /**
     * g is already translated to the list top. Nothing is drawn when the whole list fits.
     */
    public final void paint(Graphics g, int x) {
        if (this.contentHeight <= this.viewHeight || this.viewHeight <= 0) {
            return;
        }
        // The thumb is proportional to the visible share. A view of 100 over content of 400 gives
        // 25 px, and the minimum of 8 keeps a very long list's thumb visible.
        int thumb = this.viewHeight * this.viewHeight / this.contentHeight;
        if (thumb < 8) {
            thumb = 8;
        }
        int offset = ScrollState.offset;
        // ScrollState.offset may still hold a larger value from another list, so it is held to
        // this list's range.
        if (offset > this.contentHeight - this.viewHeight) {
            offset = this.contentHeight - this.viewHeight;
        }
        // Maps the offset onto the free track. With offset 150, view 100, content 400 and thumb
        // 25, thumbY = 150 * 75 / 300 = 37.
        int thumbY = offset * (this.viewHeight - thumb) / (this.contentHeight - this.viewHeight);
        g.setColor(0x6B3F16);
        g.fillRect(x, 0, 4, this.viewHeight);
        if (this.shownTicks > 0) {
            --this.shownTicks;
        }
        // The thumb also stays bright while the offset differs from the one recorded at the last
        // release, that is, during a drag.
        g.setColor(this.shownTicks > 0 || offset != this.position ? 0xFFB030 : 0xE0B060);
        g.fillRect(x, thumbY, 4, thumb);
    }
}
