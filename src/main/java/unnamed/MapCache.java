package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameHelper;
import main.GameMidlet;

/**
 * The current map (GameHelper.world): loads it into Prefs, moves what stands on it and draws it.
 *
 * <p>The tile layer is kept drawn in one image of the whole map. Each paint redraws the cells
 * whose tile changed since; invalidate() has it redrawn in full (after Prefs.tiles or the tile
 * sheet is replaced). paint() draws the tiles and paintForeground() what stands on them, both
 * with the Graphics translated to the camera, and the translation is left so for whatever the
 * screen draws on the map in between.
 */
public final class MapCache {
	/**
	 * House maps: CityMapScreen loads 68 + the house style and then shows background 70 + the
	 * style, so there are two. The server sends a house's tiles and the caller has put them in
	 * Prefs.tiles already. Every other number (cities, sub-maps, the tutorial's 58 to 105) is a
	 * city map.
	 */
	private static final int FIRST_HOUSE_MAP = 68;
	/**
	 * Only map numbers 68 and 69 count as houses.
	 */
	private static final int HOUSE_STYLES = 2;
	/** The layout every city map uses: one text line per row, one base-36 digit per tile. */
	private static final String CITY_LAYOUT = "/maps/city";
	/**
	 * Colours of the frames of the city tile sheet: 0 grass, 2 path, 7 hedge, 13 shallow and 16
	 * deep water (TimedSequenceScreen fishes from 13 and 16); the others are spare ground shades.
	 */
	private static final int[] TILE_COLORS = { 0x5DA130, 0x6DB33F, 0xC8A060, 0xB0B0B0, 0xE0C878,
			0x7CBF4A, 0x4E8A2A, 0x2F6B1F, 0xA08060, 0xD8B888, 0x909090, 0x9C7040, 0x8FBF5F,
			0x4A90D0, 0x707070, 0x3C7A28, 0x2060B0 };

	private static boolean stale = true;

	/** The tile layer of the whole map, and the tile values it shows. */
	private Image cache;
	private short[] drawn;
	private int animatedFrame = -1;

	/** Has the whole map redrawn from Prefs.tiles at the next paint. */
	public static void invalidate() {
		stale = true;
	}

	/**
	 * Makes map n-1 the current map (CityScreen passes its map number + 1). City maps take the
	 * city layout and tile sheet; houses keep the tiles their caller set. Either way the
	 * collision codes are sized to the grid and the map starts empty but for the local player.
	 */
	public final void loadMap(int n) {
		// The caller counts maps from 1 and mapId from 0: loadMap(69) gives mapId 68.
		Prefs.mapId = n - 1;
		Prefs.screenState = Prefs.mapId;
		// Only n 68 and 69 skip the city layout and keep the Prefs.tiles their caller set.
		if (n < FIRST_HOUSE_MAP || n >= FIRST_HOUSE_MAP + HOUSE_STYLES) {
			readLayout(CITY_LAYOUT);
			Prefs.tileSheet = makeSheet();
		}

		// This runs for both kinds of map, so collisionMap always matches the current tiles.
		this.rebuild();
		Prefs.selected = null;
		// The lists are cleared after the rebuild, and the local player is added back as the only
		// entity.
		Prefs.entities.removeAllElements();
		Prefs.decorations.removeAllElements();
		Prefs.addCharacter(GameMidlet.currentPlayer);
	}

	/**
	 * After Prefs.tiles was replaced: collision codes again from the tiles (hedges and water
	 * are solid), and a full redraw.
	 */
	public final void rebuild() {
		short[] tiles = Prefs.tiles;
		Prefs.collisionMap = new short[tiles.length];
		for (int i = 0; i < tiles.length; ++i) {
			// 88 is solid and 80 free. walkTo tests only for 88.
			Prefs.collisionMap[i] = (short)(tiles[i] == 7 || tiles[i] == 13 || tiles[i] == 16 ? 88 : 80);
		}

		invalidate();
	}

	/**
	 * Once a frame, whichever of the screens' calls comes first: every entity but the local
	 * player (its screen moves it) takes its step. An entity may drop itself from the list.
	 */
	public final void animate() {
		// A screen and update() may both call this within one frame. The frame check gives each
		// entity a single step.
		if (this.animatedFrame == GameHelper.frame) {
			return;
		}

		this.animatedFrame = GameHelper.frame;
		// The loop runs backwards, and the size check skips indexes left beyond the list when an
		// update removes entities.
		for (int i = Prefs.entities.size() - 1; i >= 0; --i) {
			if (i < Prefs.entities.size()) {
				Entity entity = (Entity)Prefs.entities.elementAt(i);
				if (entity != GameMidlet.currentPlayer) {
					entity.update();
				}
			}
		}
	}

	/** The entities' step (if not taken yet this frame), depth order, and the camera. */
	public final void update() {
		this.animate();
		Prefs.sortByDepth(Prefs.entities);
		Camera.getInstance().update();
	}

	/** The tile layer. */
	public final void paint(Graphics g) {
		toCamera(g);
		// This covers a map that is not loaded yet, and keeps updateCache from dividing by a zero
		// mapWidth.
		if (Prefs.mapWidth == 0 || Prefs.tiles.length == 0) {
			return;
		}

		// Before any city was entered (a sub-map sent first) the city sheet is not made yet.
		if (Prefs.tileSheet == null) {
			Prefs.tileSheet = makeSheet();
		}

		this.updateCache();
		g.drawImage(this.cache, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/** Characters, effects and furniture in depth order, then the map object markers. */
	public final void paintForeground(Graphics g) {
		toCamera(g);
		for (int i = 0; i < Prefs.entities.size(); ++i) {
			((Entity)Prefs.entities.elementAt(i)).render(g);
		}

		// Markers are placed by cell in scaled pixels, with the name centred on the top edge of
		// the cell.
		int size = Prefs.tileSize * Scale.scale;
		for (int i = 0; i < Prefs.decorations.size(); ++i) {
			MapObject marker = (MapObject)Prefs.decorations.elementAt(i);
			GameHelper.font.drawText(g, marker.name, marker.column * size + size / 2, marker.row * size, 2);
		}
	}

	/**
	 * A tap on the city map, in screen pixels: it selects the character or effect standing there,
	 * else the local player walks to the spot, unless it is solid ground.
	 */
	public final void tap(int x, int y) {
		Camera camera = Camera.getInstance();
		// Screen to map: add the camera scroll, which is in scaled px, then divide by the scale.
		// E.g. x 100, offsetX 140 and scale 2 give 120.
		int mapX = (x + camera.offsetX) / Scale.scale;
		int mapY = (y + camera.offsetY) / Scale.scale;
		// A character is hit from its feet up to a tile and a half above them.
		Entity hit = nearest(mapX, mapY + Prefs.tileSize * 3 / 4, Prefs.tileSize * 3 / 4);
		if (hit != null) {
			select(hit);
		} else {
			select(null);
			walkTo(mapX, mapY);
		}
	}

	/**
	 * City keys (keypad digits as in GameHelper.keyStates): 2/4/6/8 walk the local player a tile
	 * and drop the selection; 5 with nothing selected selects the nearest character within three
	 * tiles (with a selection, fire is the centre soft key that opens the player).
	 */
	public final void key(int digit) {
		Actor player = GameMidlet.currentPlayer;
		int step = Prefs.tileSize;
		if (digit == 5) {
			if (Prefs.selected == null) {
				select(nearest(player.x, player.y, step * 3));
			}
		} else if (digit == 2 || digit == 4 || digit == 6 || digit == 8) {
			select(null);
			// The step is taken from the current target, not the position, so repeated keys keep
			// extending the walk.
			walkTo(player.targetX + (digit == 4 ? -step : digit == 6 ? step : 0), player.targetY + (digit == 2 ? -step : digit == 8 ? step : 0));
		}
	}

	/** The other character or effect nearest to the point, within the distance, or null. */
	private static Entity nearest(int x, int y, int range) {
		Entity found = null;
		for (int i = 0; i < Prefs.entities.size(); ++i) {
			Entity e = (Entity)Prefs.entities.elementAt(i);
			int d = Random.distance(x, y, e.x, e.y);
			// Only Stage entities or kind 5 count. range shrinks to each hit, so the nearest one
			// wins, and on a tie the later one in the list does.
			if (e != GameMidlet.currentPlayer && (e instanceof Stage || e.kind == 5) && d <= range) {
				found = e;
				range = d;
			}
		}

		return found;
	}

	/** The selection: Prefs.selected, and CityScreen.selectedPlayer for a character. */
	private static void select(Entity e) {
		Prefs.selected = e;
		CityScreen.selectedPlayer = e instanceof Stage ? (Stage)e : null;
	}

	/** Walks the local player to a free spot of the map (the server is told the new target). */
	private static void walkTo(int x, int y) {
		Actor player = GameMidlet.currentPlayer;
		int size = Prefs.tileSize;
		// Bounds are checked first, so that tileIndexAt is only asked for cells inside the map.
		if (player.locked || x < 0 || y < 0 || x >= Prefs.mapWidth * size || y >= Prefs.mapHeight * size
				|| Prefs.collisionMap[Prefs.tileIndexAt(x, y)] == 88) {
			return;
		}

		// The facing changes only with horizontal movement; a purely vertical move keeps the old
		// one.
		player.homeSlot = x < player.x ? Member.faceLeft : x > player.x ? 0 : player.homeSlot;
		player.moveTo(x, y);
		CityScreen.updatePlayerArea(x, y, player.homeSlot, player.speed);
	}

	private static void toCamera(Graphics g) {
		Camera camera = Camera.getInstance();
		// Subtracting the current translation makes this absolute, so repeated calls do not add
		// up.
		g.translate(-camera.offsetX - g.getTranslateX(), -camera.offsetY - g.getTranslateY());
	}

	/** Redraws the changed cells, or the whole map when stale or resized. */
	private void updateCache() {
		short[] tiles = Prefs.tiles;
		int size = Prefs.tileSize * Scale.scale;
		// rows comes from the array length, not mapHeight, so the image always covers every tile
		// value.
		int rows = tiles.length / Prefs.mapWidth;
		boolean full = stale || this.drawn == null || this.drawn.length != tiles.length || this.cache == null
				|| this.cache.getWidth() != Prefs.mapWidth * size || this.cache.getHeight() != rows * size;
		if (full) {
			this.cache = Image.createImage(Prefs.mapWidth * size, rows * size);
			this.drawn = new short[tiles.length];
			// stale is cleared only once the full redraw has started.
			stale = false;
		}

		Graphics cg = this.cache.getGraphics();
		for (int i = 0; i < tiles.length; ++i) {
			if (full || this.drawn[i] != tiles[i]) {
				int x = (i % Prefs.mapWidth) * size;
				int y = (i / Prefs.mapWidth) * size;
				// Each cell is blanked to black first, so an empty or out-of-range value never
				// leaves the old tile showing.
				cg.setColor(0);
				cg.fillRect(x, y, size, size);
				// -1 (and any value past the sheet) is an empty cell.
				if (tiles[i] >= 0 && tiles[i] < Prefs.tileSheet.frameCount) {
					Prefs.tileSheet.draw(tiles[i], x, y, 0, Graphics.TOP | Graphics.LEFT, cg);
				}

				this.drawn[i] = tiles[i];
			}
		}
	}

	/** Reads a text layout into Prefs.tiles, mapWidth and mapHeight. */
	private static void readLayout(String path) {
		StringBuffer text = new StringBuffer();
		try {
			InputStream in = ResourceLoader.open(path);
			int c;
			while ((c = in.read()) != -1) {
				text.append((char)c);
			}

			in.close();
		} catch (Exception e) {
			// A failed read keeps whatever text was read so far. An empty text gives width 0 and
			// no tiles, which paint skips.
			e.printStackTrace();
		}

		int width = 0;
		int rows = 0;
		short[] cells = new short[text.length()];
		int count = 0;
		int column = 0;
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (c == '\n') {
				// Blank lines are skipped, and width takes the last non-empty row's length. Only
				// rows ending in a newline raise the row count.
				if (column > 0) {
					width = column;
					++rows;
				}

				column = 0;
			} else if (c != '\r') {
				// Character.digit gives -1 for a character that is not base 36, and updateCache
				// draws -1 as empty. E.g. 'd' gives 13, shallow water.
				cells[count++] = (short)Character.digit(c, 36);
				++column;
			}
		}

		Prefs.tiles = new short[count];
		// The tiles are trimmed to the digits actually read, since cells was sized by the
		// character count including line ends.
		System.arraycopy(cells, 0, Prefs.tiles, 0, count);
		Prefs.mapWidth = width;
		Prefs.mapHeight = rows;
	}

	/** The city tile sheet: one column of plain coloured frames, each a tile wide. */
	private static Sprite makeSheet() {
		int size = Prefs.tileSize * Scale.scale;
		Image image = Image.createImage(size, size * TILE_COLORS.length);
		Graphics g = image.getGraphics();
		for (int i = 0; i < TILE_COLORS.length; ++i) {
			g.setColor(TILE_COLORS[i]);
			g.fillRect(0, i * size, size, size);
		}

		// Frame i is colour i, so a tile's value is its frame number.
		return new Sprite(image, size, size);
	}
}
