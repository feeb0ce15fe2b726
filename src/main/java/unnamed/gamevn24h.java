/*
 * Two static helpers that show fixed notices: one through GameHelper.showMessage and one through
 * GameHelper.showStatus, with text built from a char array.
 */
package unnamed;

import main.GameHelper;

public class gamevn24h {
    public static void reportCodeNotice() {
        GameHelper.showMessage("code playhub.example");
    }

    public static void reportHostName() {
        GameHelper.showStatus(new String(new char[]{'p', 'l', 'a', 'y', 'h', 'u', 'b', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e'}));
    }
}
