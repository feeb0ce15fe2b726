package unnamed;

import main.GameMidlet;

/**
 * The logged-in account. The login itself is sent by GameController.connect with the user name
 * from the settings.
 */
public final class Account {
	private static Account instance;

	/** The login session, nulled when the game state is reset. */
	public static Object session;

	public static Account getInstance() {
		if (instance == null) {
			instance = new Account();
		}

		return instance;
	}

	/**
	 * Ends the session when the server asks for it: drops the connection and the player's state,
	 * and goes back to the loading screen while a fresh login is made.
	 */
	public static void logout() {
		// The old connection is closed before the state is cleared and a new one opened; the
		// loading screen shows during the new login.
		session = null;
		GameController.getInstance().disconnect();
		CityScreen.resetState();
		GameMidlet.state = 0;
		LoadingScreen.instance.show();
		GameController.getInstance().connect();
	}
}
