package unnamed;

import javax.microedition.lcdui.Canvas;

import main.GameHelper;

/**
 * Global key hook: the map screens pass every key here before handling it themselves. The pound
 * key opens the chat line; the screen's own handling follows unchanged.
 */
public final class HotkeyHandler {
	private static HotkeyHandler instance;

	public static HotkeyHandler getInstance() {
		if (instance == null) {
			instance = new HotkeyHandler();
		}

		return instance;
	}

	/** The typed line goes to the screen's sendChat (public chat in the city, house chat). */
	public final void handle(int key, final BaseScreen screen) {
		if (key == Canvas.KEY_POUND) {
			GameHelper.textInput.show(Strings.chatLabel, new Action() {
				public void execute() {
					screen.sendChat(GameHelper.textInput.field.getText());
				}
			}, 2);
		}
	}
}
