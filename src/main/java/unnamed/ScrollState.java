package unnamed;

import main.GameHelper;

/**
 * The touch drag-scroll area of the list on screen (one object, GameHelper.scroller). Screens give
 * it their list geometry with setup and paint translated by -offset; GameHelper feeds it the
 * pointer. A tap on a row selects it through the current screen's setSelected(index, true).
 */
public final class ScrollState {
    /** Scroll of the current list in pixels, 0 to contentHeight - viewHeight. */
    public static int offset;
    /** Last pointer y the scroller saw. */
    public static int pointerY;
    /** False while no list is showing; input is then ignored. */
    public boolean active;

    private int x;
    private int y;
    private int itemWidth;
    private int itemHeight;
    private int viewWidth;
    private int viewHeight;
    private int columns;
    private int count;
    private int maxOffset;
    private boolean pressed;
    private boolean moved;
    private int pressX;
    private int pressY;

    /**
     * Area (x, y, viewWidth, viewHeight) is in screen coordinates. A content wider than one item
     * is a grid of contentWidth / itemWidth columns (the room grid); lists have one column.
     */
    public final void setup(int x, int y, int itemWidth, int itemHeight, int contentWidth, int contentHeight, int viewWidth, int viewHeight, int count) {
        this.x = x;
        this.y = y;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.count = count;
        // A grid's column count comes from content width over item width: 240 / 48 gives 5. An
        // item width of 0 gives one column instead of dividing by zero.
        this.columns = itemWidth > 0 ? contentWidth / itemWidth : 1;
        if (this.columns < 1) {
            this.columns = 1;
        }
        // Content shorter than the view gives maxOffset 0, and the list cannot scroll.
        this.maxOffset = contentHeight - viewHeight;
        if (this.maxOffset < 0) {
            this.maxOffset = 0;
        }
        // offset is static and is not reset here, so a new list keeps the previous scroll, cut to
        // its own range.
        clamp();
        // Drops a press begun under the old layout, so it cannot turn into a tap on the new list.
        this.pressed = false;
        this.active = true;
    }

    /**
     * Scrolls just enough to bring the row of this index into view.
     */
    public final void select(int index) {
        if (this.itemHeight <= 0 || index < 0) {
            return;
        }
        // Row top of the index. Index 7 in 5 columns with itemHeight 40 is row 1, so top is 40.
        int top = index / this.columns * this.itemHeight;
        if (top < offset) {
            offset = top;
        }
        // A row below the view is scrolled until its bottom meets the view's bottom edge.
        if (top + this.itemHeight > offset + this.viewHeight) {
            offset = top + this.itemHeight - this.viewHeight;
        }
        clamp();
    }

    public final void pointerPressed(int px, int py) {
        // Recorded even for presses outside the list, so the first drag delta starts from the
        // latest pointer.
        pointerY = py;
        // Only a press inside the list area starts a drag or a tap.
        this.pressed = this.active && px >= this.x && px < this.x + this.viewWidth && py >= this.y && py < this.y + this.viewHeight;
        this.moved = false;
        this.pressX = px;
        this.pressY = py;
    }

    public final void pointerDragged(int px, int py) {
        if (!this.pressed) {
            pointerY = py;
            return;
        }
        // A few pixels of jitter still count as a tap.
        if (!this.moved && Math.abs(py - this.pressY) < 5 && Math.abs(px - this.pressX) < 5) {
            return;
        }
        // Once moved, the press never becomes a tap again, even if the pointer comes back.
        this.moved = true;
        // Raised for the length of the drag and cleared on release.
        Scale.dragging = true;
        // Content follows the finger: dragging down by 10 px lowers the offset by 10.
        offset -= py - pointerY;
        pointerY = py;
        clamp();
    }

    public final void pointerReleased(int px, int py) {
        pointerY = py;
        boolean tap = this.pressed && !this.moved;
        this.pressed = false;
        this.moved = false;
        Scale.dragging = false;
        if (!tap || this.itemHeight <= 0 || this.itemWidth <= 0) {
            return;
        }
        // The tap is resolved at the release position, not at the press position.
        int column = (px - this.x) / this.itemWidth;
        if (column >= this.columns) {
            return;
        }
        // The row is taken from the scrolled y. With py - y + offset = 130, itemHeight 40, 5
        // columns and column 2, the index is 3 * 5 + 2 = 17.
        int index = (py - this.y + offset) / this.itemHeight * this.columns + column;
        // Empty cells past count, such as the rest of a grid's last row, select nothing.
        if (index >= 0 && index < this.count && GameHelper.currentScreen != null) {
            GameHelper.currentScreen.setSelected(index, true);
        }
    }

    private void clamp() {
        // Before any setup maxOffset is 0, so the offset is held at 0.
        if (offset > this.maxOffset) {
            offset = this.maxOffset;
        }
        if (offset < 0) {
            offset = 0;
        }
    }
}
