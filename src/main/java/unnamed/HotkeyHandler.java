package unnamed;

/**
 * Global key hook: the map screens pass every key here before handling it themselves. No key has a
 * global meaning in this game, so the screens' own handling follows unchanged.
 */
public final class HotkeyHandler {
	private static HotkeyHandler instance;

	public static HotkeyHandler getInstance() {
		if (instance == null) {
			instance = new HotkeyHandler();
		}

		return instance;
	}

	public final void handle(int key, BaseScreen screen) {
	}
}
