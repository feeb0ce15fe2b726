package unnamed;

import javax.microedition.lcdui.Canvas;

import main.GameHelper;

/**
 * Global key hook: the map screens pass every key here before handling it themselves. The pound
 * key opens the chat line, and in the city the arrows and fire go to the map (walk, select); the
 * screen's own handling follows unchanged.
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
			// The screen is captured so the typed line goes to the screen that opened the box.
			GameHelper.textInput.show(Strings.chatLabel, new Action() {
				public void execute() {
					screen.sendChat(GameHelper.textInput.field.getText());
				}
			}, 2);
		} else if (screen == CityScreen.instance) {
			// In the city the arrows walk and fire selects (GameHelper has set the key's digit).
			for (int digit = 2; digit <= 8; ++digit) {
				if (GameHelper.isKeyPressed(digit)) {
					GameHelper.world.key(digit);
				}
			}
		}
	}
}
