package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * The plain "loading" view, the first screen of the program. It stays up until the server's
 * first answers open another screen.
 */
public final class LoadingScreen extends BaseScreen {
    /**
     * The instance is made when the class loads, so the first screen exists before any server
     * answer arrives.
     */
    public static LoadingScreen instance = new LoadingScreen();

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        g.setColor(0x1E120A);
        g.fillRect(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        // up to three dots, one more every few frames
        StringBuffer text = new StringBuffer(Strings.loadingText);
        // frame / 5 % 4 counts 0 to 3. Frames 0-4 show no dot, 5-9 one, 10-14 two and 15-19 three,
        // and then the cycle repeats.
        for (int i = GameHelper.frame / 5 % 4; i > 0; --i) {
            text.append('.');
        }
        GameHelper.font.drawText(g, text.toString(), GameHelper.screenWidth / 2, GameHelper.screenHeight / 2 - Scale.fontHeight / 2, 2);
    }
}
