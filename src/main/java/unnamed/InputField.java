package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * One-line text box typed on the keypad (multi-tap through Strings.keypadLetters) or on the
 * emulator keyboard. Type 0 takes any text, 1 digits only, 2 any text shown as '*'. As an Action
 * it is its own delete command (getCommand): it removes the char before the caret.
 */
public final class InputField implements Action {
    /** Box in absolute screen coordinates. */
    public int x;
    public int y;
    public int width;
    public int height;
    private StringBuffer text = new StringBuffer();
    private int caret;
    private int type;
    private boolean focused;
    private MenuEntry command;
    /** Keypad digit being multi-tapped, -1 for none; its char sits before the caret. */
    private int tapKey = -1;
    private int tapIndex;
    private int tapTicks;
    private int blink;
    /** First x of the text inside the box, moved so the caret stays visible. */
    private int scrollX;

    public InputField() {
        // Room for one line of text with 3 pixels above and below it.
        this.height = Scale.fontHeight + 6;
    }

    public final void setText(String s) {
        this.text = new StringBuffer(s == null ? "" : s);
        // The caret moves to the end and any pending multi-tap is dropped.
        this.caret = this.text.length();
        this.tapKey = -1;
    }

    public final String getText() {
        return this.text.toString();
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
        this.tapKey = -1;
    }

    public final void setType(int type) {
        this.type = type;
    }

    /**
     * Finishes the setup once the box is placed.
     */
    public final void prepare() {
        // The caret goes to the start, even if setText had moved it to the end.
        this.caret = 0;
        this.scrollX = 0;
        this.tapKey = -1;
        // The delete command is created once and reused on every later prepare.
        if (this.command == null) {
            this.command = new MenuEntry(Strings.deleteLabel, this);
        }
    }

    public final MenuEntry getCommand() {
        return this.command;
    }

    /** The delete command. */
    public final void execute() {
        this.tapKey = -1;
        // At the start of the text nothing is deleted.
        if (this.caret > 0) {
            this.text.deleteCharAt(--this.caret);
        }
    }

    public final void onKey(int key) {
        if (!this.focused) {
            return;
        }
        // Digit-only fields insert the digit directly, without multi-tap.
        if (key >= '0' && key <= '9') {
            if (this.type == 1) {
                this.insert((char)key);
                return;
            }
            String letters = Strings.keypadLetters[key - '0'];
            // Cycles only if the same key comes again before tick has run tapTicks down to 0.
            if (key == this.tapKey && this.tapTicks > 0) {
                // the same key again in time: the pending char becomes the next one of the key
                this.tapIndex = (this.tapIndex + 1) % letters.length();
                // caret - 1 is the pending char, because insert left the caret just after it.
                this.text.setCharAt(this.caret - 1, letters.charAt(this.tapIndex));
            }
            else {
                // the letters come first, the digit itself (first in the table) last
                this.tapIndex = 1 % letters.length();
                this.insert(letters.charAt(this.tapIndex));
            }
            // Set after insert, since insert clears tapKey.
            this.tapKey = key;
            // About ten ticks to press the same key again.
            this.tapTicks = 10;
            return;
        }
        // Both 8 and -8 delete the char before the caret.
        if (key == 8 || key == -8) {
            this.execute();
            return;
        }
        // -3 and -4 move the caret left and right and commit any pending char.
        if (key == -3) {
            this.tapKey = -1;
            if (this.caret > 0) {
                --this.caret;
            }
            return;
        }
        if (key == -4) {
            this.tapKey = -1;
            if (this.caret < this.text.length()) {
                ++this.caret;
            }
            return;
        }
        // printable chars from a real keyboard
        if (key >= 32 && this.type != 1) {
            this.insert((char)key);
        }
    }

    private void insert(char c) {
        this.tapKey = -1;
        this.text.insert(this.caret++, c);
    }

    public final void tick() {
        ++this.blink;
        // the multi-tapped char is committed after about 10 ticks
        if (this.tapKey != -1 && --this.tapTicks <= 0) {
            this.tapKey = -1;
        }
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        g.setColor(0x000000);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(this.focused ? 0xFFB030 : 0xE0B060);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        String shown = this.getText();
        if (this.type == 2) {
            // masked, except a char still being multi-tapped
            StringBuffer mask = new StringBuffer();
            for (int i = 0; i < shown.length(); ++i) {
                // The char still being tapped shows in clear so the chosen letter can be seen.
                mask.append(this.tapKey != -1 && i == this.caret - 1 ? shown.charAt(i) : '*');
            }
            shown = mask.toString();
        }
        int inner = this.width - 6;
        int caretX = GameHelper.font.measureText(shown.substring(0, this.caret));
        // Keeps the caret inside the inner width (width - 6); e.g. width 112, caret at 130:
        // scrollX = 130 - 106 = 24.
        if (caretX - this.scrollX > inner) {
            this.scrollX = caretX - inner;
        }
        if (caretX < this.scrollX) {
            this.scrollX = caretX;
        }
        // Clips to the inside of the border so scrolled text cannot draw over it.
        g.setClip(this.x + 2, this.y + 1, this.width - 4, this.height - 2);
        GameHelper.font.drawText(g, shown, this.x + 3 - this.scrollX, this.y + 3, 0);
        // The caret is on for 4 ticks, then off for 4.
        if (this.focused && (this.blink / 4) % 2 == 0) {
            g.setColor(0xFFFFFF);
            g.drawLine(this.x + 3 + caretX - this.scrollX, this.y + 2, this.x + 3 + caretX - this.scrollX, this.y + this.height - 3);
        }
        // Restores the full-screen clip for later painting.
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
    }
}
