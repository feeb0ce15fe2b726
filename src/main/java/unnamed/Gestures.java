package unnamed;

/**
 * The points of the last input request from the server (CityScreen.onInput) and the screen that
 * received it.
 */
public final class Gestures {
	private static Gestures instance;

	public int[] points;
	public Listener target;

	/**
	 * One shared instance, created on the first call; points and target stay until the next set
	 * call overwrites them.
	 */
	public static Gestures getInstance() {
		if (instance == null) {
			instance = new Gestures();
		}

		return instance;
	}

	public final void setPoints(int[] points) {
		this.points = points;
	}

	public final void setTarget(Listener target) {
		this.target = target;
	}
}
