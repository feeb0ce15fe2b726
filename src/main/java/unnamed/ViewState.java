package unnamed;

/**
 * How a city is shown when it is entered.
 */
public final class ViewState {
	/** 0 shows the city; otherwise the help panel comes first and mode becomes 2. */
	public static int mode;
	public static boolean dirty;
}
