package unnamed;

/**
 * A trip to another player: while pending, entering a city sends the destination instead of the
 * own position, and the map menu stays closed. Nothing sets it: TravelAction asks the server
 * instead.
 */
public final class Travel {
	public static boolean pending;
	public static Point destination;
}
