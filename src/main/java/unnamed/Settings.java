package unnamed;

/**
 * User-interface settings.
 */
public final class Settings {
	/**
	 * Popups draw and run their own touch command bar. This is the touch layout flag,
	 * TouchUi.enabled, read when a popup first uses it (GameHelper.init has set it by then).
	 */
	public static boolean popupMode = TouchUi.enabled;
}
