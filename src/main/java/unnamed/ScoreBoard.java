/*
 * Keeps one lazily created shared score that add raises by the given points, and nothing here
 * resets it.
 */
package unnamed;

/**
 * The running score of bonus points.
 */
public final class ScoreBoard {
	private static ScoreBoard instance;

	public int score;

	public static ScoreBoard getInstance() {
		if (instance == null) {
			instance = new ScoreBoard();
		}

		return instance;
	}

	public final void add(int points) {
		this.score += points;
	}
}
