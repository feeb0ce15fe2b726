package unnamed;

import main.GameHelper;
import main.GameMidlet;

/**
 * The view onto the current map. offsetX/offsetY are the world point, in scaled pixels
 * (map pixels times Scale.scale), drawn at the screen's top-left corner; the world is painted
 * translated by their negatives. While following, the view keeps the local player at least
 * margin pixels from the left and right edges and centred vertically.
 */
public final class Camera {
	private static Camera instance;
	/** Follow margin from the screen edge, in screen pixels. */
	private static int margin;

	public int offsetX;
	public int offsetY;
	private boolean following = true;

	public static Camera getInstance() {
		if (instance == null) {
			instance = new Camera();
		}

		return instance;
	}

	private Camera() {
		// Creating the instance resets the margin to a third of the screen width, which replaces
		// any value setMargin gave before the first getInstance.
		margin = GameHelper.screenWidth / 3;
	}

	/** Sets how close to the screen edge the followed player may come. */
	public static void setMargin(int px) {
		margin = px;
	}

	/** Puts the scaled world point (px, py) at the centre of the view, within the map. */
	public final void centerOn(int px, int py) {
		this.offsetX = px - GameHelper.screenWidth / 2;
		this.offsetY = py - GameHelper.screenHeight / 2;
		this.clamp();
	}

	/**
	 * Called when a house map is shown (id 70 + the house index). The house's layer is its tile
	 * sheet, drawn by the world, so only the view is fitted again, on the player standing at the
	 * entrance.
	 */
	public final void centerOnPlayer(int id) {
		this.centerOn(GameMidlet.currentPlayer.x * Scale.scale, GameMidlet.currentPlayer.y * Scale.scale);
	}

	/** Back to the map's corner, not following anyone. */
	public final void reset() {
		// Following stops here, so update leaves the view alone until follow is called.
		this.following = false;
		this.offsetX = 0;
		this.offsetY = 0;
		this.clamp();
	}

	/** Follows the local player from now on, starting at once. */
	public final void follow() {
		this.following = true;
		this.update();
	}

	/** Per frame, from the world: moves the view with the followed player. */
	public final void update() {
		if (!this.following || GameMidlet.currentPlayer == null) {
			return;
		}

		int px = GameMidlet.currentPlayer.x * Scale.scale;
		int py = GameMidlet.currentPlayer.y * Scale.scale;
		int m = margin;
		// The margin is capped at half the width. At the cap the player is held at the horizontal
		// centre.
		if (m > GameHelper.screenWidth / 2) {
			m = GameHelper.screenWidth / 2;
		}

		// For example, with screen 240 and m 80, a player 50 px from the left edge moves the view
		// so that he stands 80 px in.
		if (px - this.offsetX < m) {
			this.offsetX = px - m;
		} else if (px - this.offsetX > GameHelper.screenWidth - m) {
			this.offsetX = px - GameHelper.screenWidth + m;
		}

		// There is no vertical margin: every update recentres on the player's y.
		this.offsetY = py - GameHelper.screenHeight / 2;
		this.clamp();
	}

	/** Keeps the view on the map; a map smaller than the screen is centred on it. */
	private void clamp() {
		int width = Prefs.mapWidth * Prefs.tileSize * Scale.scale;
		int height = Prefs.mapHeight * Prefs.tileSize * Scale.scale;
		this.offsetX = clamp(this.offsetX, width, GameHelper.screenWidth);
		this.offsetY = clamp(this.offsetY, height, GameHelper.screenHeight);
	}

	private static int clamp(int offset, int size, int view) {
		if (size <= view) {
			// A negative offset centres a small map. Size 200 in view 240 gives -20, so the map is
			// drawn 20 px in from the edge.
			return (size - view) / 2;
		}

		if (offset < 0) {
			return 0;
		}

		// The largest offset, size - view, puts the map's far edge on the screen's far edge.
		return offset > size - view ? size - view : offset;
	}
}
