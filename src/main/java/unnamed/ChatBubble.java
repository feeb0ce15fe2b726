package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * A speech bubble: the text wrapped to the bubble width, shown for a number of ticks.
 * Style 1 (server and NPC ids) gets a different fill.
 */
public class ChatBubble {
    private static final int WIDTH = 90;

    public String[] lines;
    public int ticks;
    public byte style;
    /** Where the owner shows the bubble, in map pixels (HealAllTask's unit dialog). */
    public int x;
    public int y;

    public ChatBubble(int ticks, String text, byte style) {
        this.style = style;
        setText(ticks, text);
    }

    public void setText(int ticks, String text) {
        this.ticks = ticks;
        // The wrap width is 90 map pixels times Scale.scale. Setting new text also restarts the
        // timer with the given ticks.
        this.lines = GameHelper.font.wrapText(text, WIDTH * Scale.scale);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Counts one tick down; false once the bubble has run out.
     */
    public boolean update() {
        // The count drops before the test. A bubble made with 3 ticks returns true twice, then
        // false. With 1 or fewer it expires at the first update.
        return --this.ticks > 0;
    }

    /** Draws the bubble with its bottom centre at (x, y) in screen pixels. */
    public void paint(Graphics g, int x, int y) {
        int lineHeight = GameHelper.font.getLineHeight();
        int width = 0;
        for (int i = 0; i < this.lines.length; i++) {
            int w = GameHelper.font.measureText(this.lines[i]);
            if (w > width) {
                width = w;
            }
        }

        // The box is padded 4 px left and right and 2 px top and bottom. The text starts at top +
        // 2 to match.
        int boxWidth = width + 8;
        int boxHeight = this.lines.length * lineHeight + 4;
        int left = x - boxWidth / 2;
        // The bubble grows upward from y, so the owner passes the point just above the speaker.
        int top = y - boxHeight;
        // dark fill: GameHelper.font draws light text
        g.setColor(this.style == 1 ? 0x604810 : 0x283040);
        g.fillRoundRect(left, top, boxWidth, boxHeight, 8, 8);
        g.setColor(0xE0E0E0);
        g.drawRoundRect(left, top, boxWidth, boxHeight, 8, 8);
        for (int i = 0; i < this.lines.length; i++) {
            GameHelper.font.drawText(g, this.lines[i], x, top + 2 + i * lineHeight, 2);
        }
    }
}
