package unnamed;

/**
 * Whether a popup menu is on screen; PopupMenu sets it, and screens hide their soft keys meanwhile.
 */
public final class PopupState {
	/**
	 * PopupMenu sets it true on every show and false on every close.
	 */
	public static boolean visible;
}
