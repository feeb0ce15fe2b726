package unnamed;

import java.util.Vector;

/**
 * The shop session: the shopping cart, dropped on logout.
 */
public final class ShopState {
	private static ShopState instance;

	/**
	 * An untyped Vector, so readers cast elements to whatever type was added.
	 */
	public Vector cart = new Vector();

	public static ShopState getInstance() {
		if (instance == null) {
			instance = new ShopState();
		}

		return instance;
	}
}
