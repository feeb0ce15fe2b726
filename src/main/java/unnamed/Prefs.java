package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameHelper;

/**
 * State of the current map and of what stands on it: the tile grid and its collision codes, the
 * map ids, the live list of characters, effects, plots and placed furniture (one Vector under the
 * names entities, players and objects), and the selection.
 */
public final class Prefs {
	/** Tile grid of the current map, row-major, mapWidth tiles per row. */
	public static short[] tiles = new short[0];
	public static int mapWidth;
	public static int mapHeight;
	/** Tile size in map pixels, before Scale.scale. */
	public static int tileSize = 24;
	/**
	 * One code per tile: 80 free, 88 solid, 21 door, 79/67 furniture footprint. The world sizes it
	 * to the grid on every map load.
	 */
	public static short[] collisionMap = new short[0];
	public static Sprite tileSheet;
	/** Current map number, -1 on the world map. */
	public static int mapId = -1;
	public static int subMapId = -1;
	/** The map number as TopUpScreen sees it: 25, the shop map, opens the exchange. */
	public static int screenState = -1;
	public static boolean showHeaders;

	/** The selected world object (a character or an effect), or null. */
	public static Entity selected;
	/** Centre command that shows the selected name; id 2 opens the selected player. */
	public static MenuEntry titleBar = new MenuEntry("", 2);
	/** The chat soft key of the map screens. */
	public static MenuEntry chatCommand = new MenuEntry(Strings.chatLabel, new Action() {
		// Enters chat from the screen that is current when the key is used, not when this command
		// was built.
		public void execute() {
			ChatScreen.getInstance().enter(GameHelper.currentScreen);
		}
	});

	public static Vector entities = new Vector();
	/**
	 * Aliases of entities, not copies. Adding through any of the three names changes all of them,
	 * but assigning a new Vector to entities leaves these two on the old one.
	 */
	public static Vector players = entities;
	public static Vector objects = entities;
	/** Markers of the map objects and links (MapObject), drawn over the map. */
	public static Vector decorations = new Vector();
	/** Members of the house or room (Member). */
	public static Vector roomMembers = new Vector();
	/** Objects and links of the main map as the server sent them (MapObject), or null. */
	public static Vector mapObjects;
	public static Vector mapLinks;
	public static Vector effectQueue;

	/** One-shot spawn position for the next enterCity, -1 for none. */
	public static int pendingX = -1;
	public static int pendingY = -1;
	/** Extra position sent with joinMap. */
	public static int positionX;
	public static int positionY;
	public static int focusIndex = -1;
	public static int selectedIndex = -1;
	public static int viewHeight = 24;
	public static Image mapImage;
	public static int mapColor;
	public static byte[] mapData;
	/** Index into Rope.BUBBLE_COLORS. */
	public static int colorIndex;

	/** The cell under the map pixel (x, y). */
	public static int tileIndexAt(int x, int y) {
		// With tileSize 24 and mapWidth 20, pixel (50, 30) is row 1, column 2, index 22. An x past
		// the right edge lands in the next row.
		return (y / tileSize) * mapWidth + x / tileSize;
	}

	public static void addCharacter(Person person) {
		entities.addElement(person);
		// Sorted on add so the newcomer draws at its depth. Removal keeps the order, so it needs
		// no sort.
		sortByDepth(entities);
	}

	public static void removeCharacter(Person person) {
		entities.removeElement(person);
	}

	/** The character with this id on the map, or null. */
	public static Actor findPlayer(int id) {
		for (int i = 0; i < entities.size(); ++i) {
			Object o = entities.elementAt(i);
			// The type check skips plots and furniture sharing the list. The first match wins.
			if (o instanceof Actor && ((Actor)o).id == id) {
				return (Actor)o;
			}
		}

		return null;
	}

	/** The plot of the player with this id, or null. */
	public static Plot findPlot(int playerId) {
		for (int i = 0; i < entities.size(); ++i) {
			Object o = entities.elementAt(i);
			if (o instanceof Plot && ((Plot)o).owner == playerId) {
				return (Plot)o;
			}
		}

		return null;
	}

	/**
	 * Orders entities by y, top to bottom, so nearer ones are drawn over farther ones. Insertion
	 * sort: stable, and the list is nearly sorted from frame to frame.
	 */
	public static void sortByDepth(Vector list) {
		for (int i = 1; i < list.size(); ++i) {
			Entity e = (Entity)list.elementAt(i);
			int j = i - 1;
			// The strict > leaves entities with equal y in their existing order.
			while (j >= 0 && ((Entity)list.elementAt(j)).y > e.y) {
				--j;
			}

			// An element already in place is not moved, so a sorted list costs one comparison per
			// element.
			if (j != i - 1) {
				list.removeElementAt(i);
				list.insertElementAt(e, j + 1);
			}
		}
	}

	/** Puts the markers of the current map objects and links on the map. */
	public static void loadObjects() {
		// Appends without clearing decorations, so a second call adds every marker again.
		addAll(mapObjects);
		addAll(mapLinks);
	}

	private static void addAll(Vector list) {
		if (list == null) {
			return;
		}

		for (int i = 0; i < list.size(); ++i) {
			decorations.addElement(list.elementAt(i));
		}
	}

	/**
	 * After the map: lets every entity draw its screen overlay at its place on the map. Leaves the
	 * translation as it found it.
	 */
	public static void paintOverlay(Graphics g) {
		int tx = g.getTranslateX();
		int ty = g.getTranslateY();
		Camera camera = Camera.getInstance();
		// translate is relative, so the current offset is undone as well. With tx = 5 and camera
		// offsetX = 100, it moves by -105 to end at -100.
		g.translate(-camera.offsetX - tx, -camera.offsetY - ty);
		for (int i = 0; i < entities.size(); ++i) {
			((Entity)entities.elementAt(i)).paintOverlay(g);
		}

		// Brings the translation back to exactly tx, ty, whatever the overlays changed.
		g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
	}
}
