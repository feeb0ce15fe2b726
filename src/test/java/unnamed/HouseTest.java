package unnamed;

import static main.GameRig.*;
import static org.junit.Assert.*;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameHelper;
import org.junit.*;
import org.junit.runners.MethodSorters;
import stubs.GameServer;

/** The house: the jobs from their menu entries or frames, then the placement rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HouseTest {
	static CityMapScreen house;
	static GameServer.Account me;
	static Peer peer;

	@BeforeClass
	public static void startGame() throws Exception {
		start();
		house = CityMapScreen.getInstance();
		me = server.getAccount("player1");
	}

	/** A private field; with a value given, set first. */
	static Object get(Object o, String name, Object... value) {
		try {
			java.lang.reflect.Field f = (o instanceof Class ? (Class)o : o.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			if (value.length > 0) f.set(o, value[0]);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Keys, an arrow taken by a frame before the next; 0 waits for the answer, 1 closes a message,
	 * 1000 + id picks that popup entry.
	 */
	static void keys(int... codes) {
		// Codes other than 0, 1 and 1000 or more are plain keys: '2' is key 50.
		for (int k : codes) {
			if (k == 0) waitFor("the answer", () -> !(Boolean)get(GameHelper.class, "loading"));
			else if (k == 1) {
				waitFor("a message", () -> GameHelper.activeDialog != null);
				key(-6);
			} else if (k >= 1000) {
				waitFor("a menu", () -> GameHelper.activeMenu != null);
				Vector v = (Vector)get(PopupMenu.getInstance(), "entries");
				int i = 0;
				while (((MenuEntry)v.elementAt(i)).id != k - 1000) ++i;
				// This assumes the selection starts on entry 0. A menu with several columns moves
				// across, otherwise down.
				for (; i > 0; --i) key((Integer)get(PopupMenu.getInstance(), "columns") > 1 ? -4 : -2);
				key(-5);
			} else {
				key(k);
				// Waits until a frame has consumed the arrow, so the next key cannot merge with
				// it.
				waitFor("the arrow's frame", () -> !GameHelper.isKeyPressed(2) && !GameHelper.isKeyPressed(4) && !GameHelper.isKeyPressed(6) && !GameHelper.isKeyPressed(8));
			}
		}
	}

	/** One pixel of what paint draws on a blank screen. */
	static int pixel(java.util.function.Consumer<Graphics> paint, int x, int y) {
		// Unlike FishingTest.pixels, the alpha byte is kept, hence the 0xFF… value below.
		Image image = Image.createImage(GameHelper.screenWidth, GameHelper.screenHeight);
		paint.accept(image.getGraphics());
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0];
	}

	static short cell(int x, int y) {
		// Row-major, 10 cells per row: (4, 7) is index 74 and (5, 5) is 55.
		return Prefs.collisionMap[y * 10 + x];
	}

	static int[] object(int i) {
		return (int[])me.house.objects.elementAt(i);
	}

	@Test
	public void a_visit() throws Exception {
		me.house.objects.addElement(new int[] {101, 0, 0, 0});
		peer = new Peer("player2");
		peer.send(-72, w -> w.writeInt(me.id));
		peer.expect(-72);
		// From the city: the menu's friends row, key 2 opens the home page, its second row the house
		keys(-6, -2, -2, -5);
		waitFor("the friend list", () -> GameHelper.currentScreen == FriendListScreen.getInstance());
		keys('2');
		assertSame(HomeScreen.getInstance(), GameHelper.currentScreen);
		keys(-2, -5, 0);
		assertSame(house, GameHelper.currentScreen);
		// Both cells hold 21: 21 × 21 = 441.
		assertEquals(21 * 21, cell(4, 7) * cell(5, 7)); // the entrance, the spawn over it
		assertEquals(120, main.GameMidlet.currentPlayer.x);
		assertNotNull(Prefs.findPlayer(peer.id));
		assertEquals(79, cell(0, 2)); // the object at 0,0 placed, reported
		waitFor("the report", () -> object(0)[2] == 48);
	}

	static int sheetWidth(boolean drop) {
		// Dropping the cached sheet makes the visit load it again, from the record store or the
		// server.
		if (drop) get(house, "tileMap", (Object)null);
		onGame(() -> ScreenManager.getInstance().sendVisit(me.id));
		keys(0);
		return ((TileMapData)get(house, "tileMap")).image.getWidth();
	}

	@Test
	public void b_tileMapVersion() throws Exception {
		java.io.ByteArrayOutputStream record = new java.io.ByteArrayOutputStream();
		new java.io.DataOutputStream(record).writeInt(0x10002); // version 1, solid from 2
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(48, 144, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", record);
		onGame(() -> Random.saveRecord("avatarTileMap", record.toByteArray()));
		assertEquals(48, sheetWidth(true)); // stored, same version
		// The stored sheet is version 1, so version 2 no longer matches it.
		me.house.version = 2;
		assertEquals(48, sheetWidth(false)); // in memory
		assertEquals(24, sheetWidth(true)); // stored, other version: asked
	}

	/** The first tile option of the build menu, then keys (-6 paints). */
	static void paint(int... codes) {
		keys(-5, 1002, 1007, 0, -5);
		keys(codes);
	}

	@Test
	public void c_floorEditing() {
		keys(-5, 1002, 1007, 0);
		assertEquals(4, ((Vector)get(PopupMenu.getInstance(), "entries")).size()); // the priced tiles
		keys(-4, -5, -1, -6);
		assertEquals(1, Prefs.tiles[55]);
		keys(-7, 0, 1050); // save: the price asked, yes
		waitFor("the new floor", () -> me.house.tiles[55] == 1);
		assertEquals(5, me.house.tiles[74]);
		keys(1);
	}

	@Test
	public void d_floorRules() {
		paint(-1, -1, -1, -1, -1, -1, -1, -6, 1); // past the top row the cursor stays; floor on a wall: refused
		assertEquals(2, Prefs.tiles[5]);
		Camera c = Camera.getInstance();
		// In these numbers tiles are 24 px: map point (36, 170) is tile (1, 7), index 71.
		tap(36 - c.offsetX, 170 - c.offsetY); // a tile not for sale: refused
		keys(-6, 1, -7); // nothing changed: nothing sent
		assertEquals(4, Prefs.tiles[71]);
		assertFalse((Boolean)get(GameHelper.class, "loading"));
		// "no" to the price, a refusal (status 2): the grid restored
		paint(-4, -6);
		keys(-7, 0, 1051);
		assertEquals(1, Prefs.tiles[56]);
		me.coins = 0;
		paint(-4, -6);
		keys(-7, 0, 1050, 1);
		// Both are 1, so the local grid matches the server's again.
		assertEquals(1, Prefs.tiles[56] * me.house.tiles[56]);
		// Restored for the later tests.
		me.coins = 1000;
	}

	@Test
	public void e_furniture() {
		keys(-5, 1002, 1006, 1018, -5); // furniture, chairs, the first
		Camera c = Camera.getInstance();
		// 132 / 24 = 5, so the tap lands on tile (5, 5).
		for (int i = 0; i < 2; ++i) tap(132 - c.offsetX, 132 - c.offsetY); // cursor to 5,5; a second tap confirms
		keys(-5, 0); // pay the first price, in coins
		assertEquals(79, cell(5, 5));
		assertEquals(2, me.house.objects.size());
		// 1000 minus the chair's 200.
		assertEquals(800, me.coins);
		// lists closed; arrange from 5,6: rotate
		keys(-7, -7, -5, 1002, 1008, -1, -6, 1012);
		waitFor("the turn", () -> object(1)[3] == 2);
		keys(-6, 1011, -4, -6); // move right
		waitFor("the move", () -> object(1)[1] == 144);
		assertEquals(80 - 79, cell(5, 5) - cell(6, 5));
		keys(-6, 1013, -7, 0, -7); // remove, confirmed
		assertEquals(80, cell(6, 5));
		assertEquals(1, me.house.objects.size());
		// short of the chair's 200: a notice, nothing placed
		me.coins = 100;
		keys(-5, 1002, 1006, 1018, -5);
		for (int i = 0; i < 2; ++i) tap(156 - c.offsetX, 132 - c.offsetY); // at 6,5
		keys(-5, 0);
		onGame(() -> { // the notice, which takes the keys, is drawn over the list that came back
			Screen notice = GameHelper.activeDialog;
			int x = GameHelper.centerX - (Integer)get(notice, "width") / 2 + 4, y = GameHelper.hud[0].y - 5 - (Integer)get(notice, "height") / 2;
			assertEquals(pixel(notice::paint, x, y), pixel(g -> {
				try {
					java.lang.reflect.Method paint = GameHelper.class.getDeclaredMethod("paint", Graphics.class);
					paint.setAccessible(true);
					paint.invoke(GameHelper.canvas, g);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}, x, y));
		});
		keys(1, -7, -7);
		assertEquals(80, cell(6, 5));
		assertEquals(1, me.house.objects.size());
		me.coins = 1000;
		// a one-item group (Bàn): its cell shows the piece, not only the fill
		keys(-5, 1002, 1006, -2, -5);
		waitFor("the table", () -> GameHelper.activeMenu != null && ((Vector)get(GameHelper.activeMenu, "entries")).size() == 1);
		PopupMenu m = PopupMenu.getInstance();
		assertEquals(0xFFB478C8, pixel(m::paint, m.x + m.width / 2, m.y + m.itemHeight / 2)); // the table's picture
		// placed past the top-left cell: the cursor stays in the map and still answers
		keys(-5, -1, -1, -1, -1, -1, -1, -1, -1, -3, -3, -3, -3, -3, -3, -3, -3, -4);
		// The ups and lefts stop at (0, 0), and the last right moves to (1, 0).
		waitFor("the cursor", () -> (Integer)get(house, "tileX") == 1 && (Integer)get(house, "tileY") == 0);
		keys(-7, -7);
	}

	/** Adds (x, y pixels) or removes (x, y tiles) an object. */
	static PlacedItem object(int item, int x, int y, boolean add) {
		PlacedItem p = new PlacedItem();
		p.itemId = (short)item;
		p.x = x;
		p.y = y;
		if (add) house.addObject(p);
		else house.removeObject(p);
		return p;
	}

	/**
	 * True means the placement is refused.
	 */
	static boolean refused(int item, int x, int y) {
		CityMapScreen.setTileX(house, x);
		CityMapScreen.setTileY(house, y);
		return CityMapScreen.checkPlacement(house, Registry.findItem(item));
	}

	@Test
	public void f_placementAndFootprint() {
		onGame(() -> {
			// floor items (chair 101, table 103 two wide): footprint cells free
			assertTrue(refused(101, 3, 1));
			assertFalse(refused(101, 3, 3));
			// (72, 48) is tile (3, 2).
			assertEquals(49, object(101, 72, 48, true).y); // at the wall: y + 1
			assertEquals(96, object(103, 48, 96, true).y);
			assertEquals(79 * 67 * 67, cell(3, 2) * cell(2, 4) * cell(3, 4));
			assertTrue(refused(101, 3, 2) && refused(103, 1, 4));
			// This changes the shared registry entry for the rest of the run.
			Registry.findItem(104).width = 3; // other widths: 88
			object(104, 48, 120, true);
			assertEquals(88, cell(2, 5));
			// a wall item (106): a wall above, a floor under, not itself there
			assertFalse(refused(106, 3, 2));
			assertTrue(refused(106, 3, 3));
			assertTrue(refused(106, 3, 0)); // the top row has no wall above
			object(106, 72, 48, true);
			assertTrue(refused(106, 3, 2));
			house.selectedObjectIndex = ((Vector)get(house, "placedObjects")).size() - 1;
			assertFalse(refused(106, 3, 2)); // unless being moved
			house.selectedObjectIndex = -1;
			// the footprint freed with the last object on the tile only
			object(101, 72, 48, true);
			// The chair was added twice and the wall item once on (3, 2); the cell keeps 79 until
			// the last one goes.
			object(101, 3, 2, false);
			object(106, 3, 2, false);
			assertEquals(79, cell(3, 2));
			object(101, 3, 2, false);
			assertEquals(80, cell(3, 2));
			// Clears the refusal messages queued by the checks so later tests start without them.
			GameHelper.messageQueue.removeAllElements(); // the refusals
			GameHelper.activeDialog = null;
		});
	}

	@Test
	public void g_warehouse() {
		me.bag.addElement((short)8); // the first tab is the player's bag
		me.house.stored.addElement((short)9);
		me.house.stored.addElement((short)10);
		keys(-5, 1001, 0);
		assertEquals(1, MessageLog.getInstance().lists[0].size());
		keys(-1, -4, -4, -5, 0); // the second tab's second item moved: tab kept, index clamped
		// Tab 1, index 0: the index was clamped after the item left.
		assertEquals(1, MessageLog.currentTab - MessageLog.currentIndex);
		assertEquals(2, MessageLog.getInstance().lists[0].size());
		assertEquals((short)10, me.bag.lastElement());
		onGame(() -> { // the chosen second tab is the highlighted one
			MessageLog log = MessageLog.getInstance();
			assertEquals(0x8C5A1E, pixel(log::paint, (Integer)get(log, "panelX") + MessageLog.width / 2 + 3, (Integer)get(log, "panelY") + 3) & 0xFFFFFF);
		});
	}

	static void rename(String name) {
		onGame(() -> GameHelper.textInput.field.setText(name));
		keys(-6);
		waitFor("the name", () -> me.house.name.equals(name));
	}

	@Test
	public void h_resetAndRename() {
		keys(-6, 1014, -7, 0); // the second tab's menu: reset, confirmed
		assertEquals(0, me.house.objects.size());
		keys(1, -5, 1004);
		rename("A");
		onGame(() -> GameController.getInstance().dispatch(new Packet((byte)-84, new byte[0])));
		rename("B");
		keys(1);
	}

	@Test
	public void i_visitors() throws Exception {
		me.friends.addElement(peer.id);
		// no friend list: it is asked for, then where friends are (-71)
		onGame(() -> { FriendListScreen.clearCache(); house.showVisitors(); });
		// the friend list (-99) is shown as it comes; the visitors (-71) replace it
		waitFor("the visitors", () -> FriendListScreen.friendsCache != null
				&& FriendListScreen.friends != FriendListScreen.friendsCache);
		assertEquals(1, FriendListScreen.friends.size());
		// gone home: a refresh (loading flag) finds nobody
		peer.send(-72, w -> w.writeInt(peer.id));
		peer.expect(-72);
		onGame(() -> {
			house.onEnter();
			// Set first so that showVisitors takes the refresh path.
			FriendListScreen.loading = true;
			house.showVisitors();
		});
		keys(1, 0, -5, 1003, 1016, 0); // a neighbour's house
		assertFalse(FriendListScreen.loading);
		assertEquals(peer.id, get(house, "ownerId"));
	}
}
