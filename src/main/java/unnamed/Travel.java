package unnamed;

/**
 * A trip to another player: while pending, entering a city sends the destination instead of the
 * own position, and the map menu stays closed. TravelAction starts it.
 */
public final class Travel {
	public static boolean pending;
	public static Point destination;
}
