package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * The tutorial overlay (GameHelper.tutorial): a sequence of text bubbles over the screen. While it
 * is active it takes the keys and taps, and each one shows the next bubble; after the last it
 * removes itself. GameHelper updates and paints it each frame.
 */
public final class TutorialScreen {
    /** A bubble is showing and takes the input; CityScreen then skips its own input and paint. */
    public static boolean active;
    /** Not 0 while the intro (map 9) is unfinished. */
    public static int introStep = 1;
    /** Above 0 while the shop lesson (map 25) is pending; the intro's end sets it. */
    public static int shopStep;

    private static final int INTRO = 0;
    private static final int SHOP = 1;
    private static final int OTHER = 2;
    private String[] texts;
    private int step;
    private int kind;
    private String[] lines;

    public TutorialScreen() {
    }

    public final void showIntro() {
        this.start(Strings.tutorialIntro, INTRO);
    }

    public final void showHint() {
        this.start(new String[] { Strings.tutorialHint }, OTHER);
    }

    public final void showEnding() {
        this.start(new String[] { Strings.tutorialEnding }, OTHER);
    }

    /**
     * Points the overlay at a screen: the shop lesson on the city, or the item list on map 57.
     */
    public final void attach(BaseScreen screen) {
        if (screen == MessageLog.instance) {
            this.start(new String[] { Strings.tutorialItems }, OTHER);
        }
        else {
            this.start(new String[] { Strings.tutorialShop }, SHOP);
        }
    }

    private void start(String[] texts, int kind) {
        this.texts = texts;
        this.kind = kind;
        this.step = 0;
        this.wrap();
        active = true;
    }

    private void wrap() {
        this.lines = GameHelper.font.wrapText(this.texts[this.step], GameHelper.screenWidth - 40);
    }

    public final void update() {
        if (!active) {
            return;
        }
        boolean pressed = GameHelper.pointerReleased;
        for (int i = 0; i < GameHelper.keyStates.length; ++i) {
            pressed |= GameHelper.keyStates[i];
        }
        if (!pressed) {
            return;
        }
        // used up here, so the screen below does not act on it too
        GameHelper.clearKeys();
        if (++this.step < this.texts.length) {
            this.wrap();
            return;
        }
        active = false;
        if (GameHelper.tutorial == this) {
            GameHelper.tutorial = null;
        }
        if (this.kind == INTRO) {
            introStep = 0;
            shopStep = 1;
        }
        else if (this.kind == SHOP) {
            shopStep = 0;
        }
    }

    /** The bubble above the soft-key bar, with a page count when there are several. */
    public final void paint(Graphics g) {
        if (!active) {
            return;
        }
        int lineHeight = Scale.fontHeight + 2;
        int h = this.lines.length * lineHeight + 2 * Scale.border + lineHeight;
        int w = GameHelper.screenWidth - 20;
        int y = GameHelper.screenHeight - GameHelper.footerHeight - h - 10;
        GameHelper.skin.drawFrame(g, 10, y, w, h, 0);
        int ty = y + Scale.border;
        for (int i = 0; i < this.lines.length; ++i) {
            GameHelper.font.drawText(g, this.lines[i], GameHelper.screenWidth / 2, ty, 2);
            ty += lineHeight;
        }
        GameHelper.smallFont.drawText(g, (this.step + 1) + "/" + this.texts.length + " >>", 10 + w - Scale.border, ty, 1);
    }
}
