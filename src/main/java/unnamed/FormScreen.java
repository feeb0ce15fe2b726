package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * A box of input fields drawn over the current screen while it is GameHelper.activeForm. The
 * singleton holds the multi-field forms (password change, top-up card); GameHelper.textInput is a
 * second instance used as the one-line prompt. It keeps its own frame, so the screen below keeps
 * the Shapes panel. GameHelper updates and paints it and sends it the keys.
 */
public final class FormScreen extends BaseScreen {
    public static FormScreen instance;
    /** The prompt's field; read after OK (CityMapScreen handleCommand 100/101). */
    public InputField field;
    private InputField[] fields = new InputField[0];
    private int focus;
    private String title;
    private String[] hintLines = new String[0];
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    /** What the prompt's OK does: run okAction, or send okCommand to the current screen. */
    private Action okAction;
    private int okCommand;

    public static FormScreen getInstance() {
        if (instance == null) {
            instance = new FormScreen();
        }
        return instance;
    }

    /**
     * The constructor is public so GameHelper can hold its prompt as a second instance beside the
     * singleton.
     */
    public FormScreen() {
    }

    /**
     * Shows the fields stacked in a box. submit is the left soft key; the right key
     * closes; the centre key is left to the caller.
     */
    public final void show(InputField[] fields, String title, String hint, MenuEntry submit) {
        this.fields = fields;
        this.title = title;
        // Unlike the prompts, this does not set GameHelper.activeForm; the caller makes the box
        // active.
        this.leftCommand = submit;
        this.centerCommand = null;
        this.rightCommand = new MenuEntry(Strings.backLabel, 1, this);
        this.layout(hint);
    }

    /** One-line prompt whose OK sends command to the current screen's handleCommand(command, 0). */
    public final void show(String title, int command, int mode) {
        this.okAction = null;
        // okAction is cleared so that an earlier prompt's action cannot take precedence over the
        // command.
        this.okCommand = command;
        this.showPrompt(title, mode);
    }

    /** One-line prompt whose OK runs the action. */
    public final void show(String title, Action action, int mode) {
        // okCommand keeps its old value, but onMenuCommand ignores it while okAction is set.
        this.okAction = action;
        this.showPrompt(title, mode);
    }

    /**
     * Mode 0 asks only for a confirmation; 1 and 3 take a number; 2 takes text.
     */
    private void showPrompt(String title, int mode) {
        this.field = new InputField();
        // Type 0 takes text and 1 numbers. Mode 0 also gets type 1, although it shows no field.
        this.field.setType(mode == 2 ? 0 : 1);
        // A new field is made even in mode 0, so field never carries an earlier prompt's text.
        this.fields = mode == 0 ? new InputField[0] : new InputField[] { this.field };
        this.title = title;
        this.leftCommand = new MenuEntry(Strings.okLabel, 0, this);
        this.centerCommand = null;
        this.rightCommand = new MenuEntry(Strings.backLabel, 1, this);
        this.layout(null);
        GameHelper.activeForm = this;
    }

    private void layout(String hint) {
        int margin = 10;
        this.boxWidth = GameHelper.screenWidth - 2 * margin;
        this.boxX = margin;
        int line = Scale.fontHeight + 2;
        // title lines, then hint lines
        String[] titleLines = GameHelper.font.wrapText(this.title == null ? "" : this.title, this.boxWidth - 20);
        String[] hintTextLines = hint == null ? new String[0] : GameHelper.font.wrapText(hint, this.boxWidth - 20);
        this.hintLines = new String[titleLines.length + hintTextLines.length];
        System.arraycopy(titleLines, 0, this.hintLines, 0, titleLines.length);
        System.arraycopy(hintTextLines, 0, this.hintLines, titleLines.length, hintTextLines.length);
        // For example, border 4 and two 14 px lines give 8 + 28 + 6 = 42. Each field adds its
        // height plus 4.
        this.boxHeight = 2 * Scale.border + this.hintLines.length * line + 6;
        for (int i = 0; i < this.fields.length; ++i) {
            this.boxHeight += this.fields[i].height + 4;
        }
        // The box is centred in the space above the footer.
        this.boxY = (GameHelper.screenHeight - GameHelper.footerHeight - this.boxHeight) / 2;
        // The first field starts just below the title and hint lines plus a 6 px gap.
        int y = this.boxY + Scale.border + this.hintLines.length * line + 6;
        // Every layout starts with focus on the first field.
        this.focus = 0;
        for (int i = 0; i < this.fields.length; ++i) {
            InputField f = this.fields[i];
            f.x = this.boxX + 10;
            f.width = this.boxWidth - 20;
            f.y = y;
            y += f.height + 4;
            f.prepare();
            f.setFocused(i == 0);
        }
    }

    /** 0 is the prompt's OK, 1 the back key; both close the box first. */
    public final void onMenuCommand(int id) {
        // activeForm is cleared before the action runs, so an action that opens a new prompt keeps
        // it active.
        GameHelper.activeForm = null;
        if (id == 0) {
            if (this.okAction != null) {
                this.okAction.execute();
            }
            else if (GameHelper.currentScreen != null) {
                GameHelper.currentScreen.handleCommand(this.okCommand, 0);
            }
        }
    }

    private void setFocus(int index) {
        // A box with no fields (mode 0) has nothing to focus.
        if (this.fields.length == 0) {
            return;
        }
        this.fields[this.focus].setFocused(false);
        // Focus wraps in both directions. Adding the length keeps -1 non-negative, so moving up
        // from field 0 reaches the last field.
        this.focus = (index + this.fields.length) % this.fields.length;
        this.fields[this.focus].setFocused(true);
    }

    public final void onKeyPressed(int key) {
        switch (key) {
            case -1:
                this.setFocus(this.focus - 1);
                return;
            case -2:
                this.setFocus(this.focus + 1);
                return;
            case -6:
                this.select(this.leftCommand);
                return;
            case -7:
                this.select(this.rightCommand);
                return;
            case -5:
                // Without a centre command, the centre key acts as the left key, so fire confirms.
                this.select(this.centerCommand != null ? this.centerCommand : this.leftCommand);
                return;
            default:
                // Other keys go to the focused field and are dropped when there is none.
                if (this.fields.length > 0) {
                    this.fields[this.focus].onKey(key);
                }
        }
    }

    public final void update() {
        for (int i = 0; i < this.fields.length; ++i) {
            this.fields[i].tick();
        }
        // taps on the soft-key bar (the base update only serves the current screen)
        GameHelper.skin.updateSoftKeys(this.leftCommand, this.centerCommand, this.rightCommand);
        // a tap on a field focuses it
        if (GameHelper.pointerReleased) {
            for (int i = 0; i < this.fields.length; ++i) {
                InputField f = this.fields[i];
                if (GameHelper.isPointerIn(f.x, f.y, f.width, f.height)) {
                    // The release is consumed so that nothing below the box reacts to the same
                    // tap.
                    GameHelper.pointerReleased = false;
                    this.setFocus(i);
                }
            }
        }
    }

    public final void paint(Graphics g) {
        // Any translation left by the screen below is undone, so the box is drawn in screen
        // coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        g.setColor(0x1E120A);
        // The shadow is drawn first, offset 3 px down and to the right.
        g.fillRect(this.boxX + 3, this.boxY + 3, this.boxWidth, this.boxHeight);
        g.setColor(0x3B2615);
        g.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        g.setColor(0xE0B060);
        // drawRect covers width + 1 by height + 1 pixels, so 1 is taken off to outline the box
        // exactly.
        g.drawRect(this.boxX, this.boxY, this.boxWidth - 1, this.boxHeight - 1);
        int y = this.boxY + Scale.border;
        for (int i = 0; i < this.hintLines.length; ++i) {
            GameHelper.font.drawText(g, this.hintLines[i], GameHelper.screenWidth / 2, y, 2);
            y += Scale.fontHeight + 2;
        }
        for (int i = 0; i < this.fields.length; ++i) {
            this.fields[i].paint(g);
        }
        if (TouchUi.enabled) {
            TouchUi.paintSoftKeys(g, this.leftCommand, this.centerCommand, this.rightCommand);
        }
        else {
            super.paint(g);
        }
    }
}
