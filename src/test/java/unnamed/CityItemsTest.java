/*
 * Exercises the city's item, shop, info, quest, choice, wardrobe, map and form flows on the real
 * game with a second player, bob, connected once for the class. Each test either presses keys and
 * waits for the server's account or the local player to change, or calls the screens' statics
 * directly inside the game lock. The @Before step closes menus, dialogs, the log and lists,
 * re-enters the city and resets the local player's kind, so each test starts from the same screen.
 * Static imports let unqualified names reach GameHelper, CityScreen and Registry members.
 */
package unnamed;

import static main.GameHelper.*;
import static unnamed.CityScreen.*;
import static unnamed.Registry.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.*;

import main.GameMidlet;
import main.GameRig;
import stubs.GameServer;

/** The city's items, shop, player info, quests, choices, wardrobe, world map and forms. */
public class CityItemsTest {
	static GameServer.Account me;
	static GameRig.Peer peer;
	static Stage bob;

	@BeforeClass
	public static void start() throws Exception {
		GameRig.start();
		me = GameRig.server.getAccount("player1");
		peer = new GameRig.Peer("bob");
	}

	/** Back in the city with nothing open; a gift's poses cleared. */
	@Before
	public void city() {
		on(() -> { closeMenu(); closeDialog(); log().close(); MenuScreen.closeList(); getInstance().onEnter(); p().kind = 0; });
		// Refreshes the static handle on bob's Stage once the city knows him again.
		until(() -> (bob = Prefs.findPlayer(peer.id)) != null);
	}

	static void on(Runnable r) {
		GameRig.onGame(r);
	}

	static void until(BooleanSupplier c) {
		GameRig.waitFor("", c);
	}

	static void keys(int... codes) {
		for (int c : codes) {
			GameRig.key(c);
		}
	}

	static MessageLog log() {
		return MessageLog.getInstance();
	}

	/**
	 * One Vector per log tab; caption reads row i of tab 0.
	 */
	static Vector tab(int i) {
		return log().lists[i];
	}

	static String caption(int i) {
		return ((MenuEntry)tab(0).elementAt(i)).caption;
	}

	/**
	 * Reads private fields by reflection; any failure becomes an Error so lambdas need no throws
	 * clause.
	 */
	static Object get(Object o, String field) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	static Actor p() {
		return GameMidlet.currentPlayer;
	}

	@Test
	public void inventorySellsAfterAYesAndEquips() {
		// The server-side bag is set before the menu opens, so the log lists just these two items.
		me.bag = new Vector(Arrays.asList((short)8, (short)19));
		keys(-6, -2, -5); // the menu's own items: 103
		until(() -> currentScreen == log() && tab(0).size() == 2);
		assertEquals(Strings.sellLabel, caption(0));
		assertEquals(3, tab(1).size()); // cap, face, rod: 30, 40, 50 left out
		int coins = me.coins;
		keys(-5); // sell the hat: asked first
		until(() -> activeDialog != null);
		keys(-7);
		// The sale needs a yes on the right soft key; then the row leaves the list and local coins
		// rise by 50.
		until(() -> tab(0).size() == 1 && p().currencies[0] == coins + 50);
		keys(-6, -1, -4, -5); // the worn tab: use (102) takes the cap off
		until(() -> findSlot(p().items, 1) == null);
	}

	@Test
	public void itemRules() {
		on(() -> {
			equipItem(p().id, (short)18); // type -1
			p().happiness = 70;
			// At happiness 70 the worn list's last entry carries durability 100 - 70 = 30.
			Vector worn = getInstance().buildTradeList(p());
			assertEquals(30, ((InventoryEntry)get(worn.lastElement(), "entry")).durability);
			// After item 18 is equipped a second time, findPlot finds nothing for the player.
			equipItem(p().id, (short)18);
			assertNull(Prefs.findPlot(p().id));
			onItemUsed((short)11, 7, (byte)1, ""); // replaces the face
			assertEquals(11, find(20, p().items).itemId);
			p().items.removeElement(find(10, p().items));
			onItemUsed((short)8, 9, (byte)2, ""); // no hat worn: added
			assertNotNull(findSlot(p().items, 8));
			// The amounts passed to the two onItemUsed calls end up in currency slots 0 and 2.
			assertEquals(7, p().currencies[0]);
			assertEquals(9, p().currencies[2]);
		});
	}

	@Test
	public void shopBuysAGift() {
		on(() -> {
			selectedPlayer = bob;
			populateSelectionList(); // 3 of categories 3, 8; 2 prices
			assertEquals(5, tab(0).size());
		});
		keys(-5, -5); // the rod, its one price: a gift (58)
		// Kinds 8 and 9 are the gift poses; @Before resets the local one.
		until(() -> bob.kind == 8 && p().kind == 9);
		assertTrue(GameRig.server.getAccount("bob").bag.contains((short)16));
		me.cash = 8; // its price in gold
		on(() -> showItemById(15));
		keys(-5); // 101
		// The bought item 15 turns up where find(50, ...) looks.
		until(() -> find(50, p().items).itemId == 15);
	}

	@Test
	public void detailsBuyAndItsAnswerLeavesTheKeysWorking() {
		on(() -> showItemById(22));
		keys(-5, -6); // its first price (20 xu) opens the details; buy: 101
		until(() -> activeDialog != null);
		keys(-6); // "Đã mua xong." closes
		// key() pauses 120 ms, which this check relies on instead of a wait.
		assertNull(activeDialog);
	}

	@Test
	public void playerInfoAndStats() {
		keys(-6, -5); // the menu's info: 116
		// The class name in the pages list shows the stats page was built.
		until(() -> currentScreen == log() && get(log(), "pages").toString().contains("ItemStatsRenderer"));
		on(() -> { selectedPlayer = bob; getInstance().handleCommand(2, 0); }); // 97
		// For another player the log has three tabs, the middle one null.
		until(() -> currentScreen == log() && log().lists.length == 3);
		assertNull(tab(1));
		assertEquals(3, tab(2).size());
		on(() -> getInstance().showPlayerInfo(p(), GameMidlet.stats));
		assertEquals(1, log().lists.length);
		me.stats[0] = 90;
		int floats = entities.size();
		on(() -> Navigator.getInstance().openPlayer(p().id)); // own: deltas
		until(() -> entities.size() > floats);
		// The floating text added to entities carries the change to 90, printed as "-10".
		assertEquals("-10", get(entities.lastElement(), "text"));
		on(() -> {
			int[] a = bar(150); // filled 50 px at most (from x 13), 150 printed
			// Index 962 is row 6, x 62: the last of 50 px filled from x 13; 963 is the first
			// unfilled; percent 150 still fills 50 px but prints differently, and -10 leaves x 13
			// unfilled.
			assertEquals(0x00B7EC, a[962] & 0xFFFFFF);
			assertEquals(0x003443, a[963] & 0xFFFFFF);
			assertFalse(Arrays.equals(a, bar(100)));
			assertEquals(0x003443, bar(-10)[913] & 0xFFFFFF);
		});
	}

	@Test
	public void questsByCategory() {
		on(() -> getInstance().shopButton.perform());
		keys(-5);
		// The shop button then fire opens a log holding one quest.
		until(() -> currentScreen == log() && tab(0).size() == 1);
		int coins = me.coins;
		keys(-5, -7); // yes: 100
		// Yes pays 100 on the server, and the local coins must follow.
		until(() -> me.coins == coins + 100 && p().currencies[0] == me.coins);
		Quest q = new Quest();
		q.id = 9;
		q.category = 5;
		quests.addElement(q);
		me.happiness = 42;
		on(() -> {
			completeQuest((short)77, 5); // unknown
			assertEquals(me.coins, p().currencies[0]);
			completeQuest((short)9, 5); // refreshes the player: 105
		});
		// The refresh brings the account's happiness 42 into the local player.
		until(() -> p().happiness == 42 && p().currencies[0] == 5);
	}

	@Test
	public void choicesAndPrompts() {
		on(() -> {
			openChoice((byte)0, 99, "", new short[] {9, 11}, 0, null, null);
			// Item ids given with choice 99 put the craft row second.
			assertEquals(Strings.craftLabel, caption(1));
			openChoice((byte)0, 1, "", null, 0, null, null); // not over a log
			assertEquals(2, tab(0).size());
		});
		keys(-5); // craft: 99
		// Craft puts item 9 into the server bag and answers with a dialog.
		until(() -> me.bag.contains((short)9) && activeDialog != null);
		on(() -> {
			closeDialog();
			log().close();
			openChoice((byte)0, 2, "", new short[0], 0, null, null);
			assertEquals(Strings.viewLabel, caption(1));
			assertEquals(2, tab(0).size());
			log().close();
			openChoice((byte)1, 0, "", new short[] {16, 17}, 0, null, null);
			// Kind 1 with item ids puts ListEntry rows in the list.
			assertTrue(tab(0).elementAt(1) instanceof ListEntry);
			log().close();
			openChoice((byte)0, 5, "", null, 0, null, null); // none
			assertSame(instance, currentScreen);
			Navigator.getInstance().openPlayer(2000000001); // an NPC: 98
		});
		until(() -> activeMenu != null);
		// -2 then fire picks the NPC menu's second row.
		keys(-2, -5); // 98
		until(() -> activeDialog != null);
		// The dialog's first line is the server's answer to 98.
		assertEquals("Hẹn gặp lại!", ((String[])get(activeDialog, "lines"))[0]);
	}

	@Test
	public void wardrobeTabsByType() {
		on(() -> {
			wardrobeType = 1; // head, face
			getInstance().handleAltCommand(4, 0);
			// handleAltCommand(4) with type 1 builds two tabs and opens on tab 1.
			assertEquals(1, MessageLog.currentTab);
			assertEquals(1, tab(0).size());
			assertEquals(2, tab(1).size());
		});
		keys(-4); // sunglasses
		assertTrue(((Vector)get(log(), "lines")).elementAt(0).toString().endsWith("Kính mát"));
		// The outfit preview wears item 11 once its row is chosen.
		assertNotNull(findSlot(outfitPreview.items, 11));
		on(() -> {
			wardrobeType = 2; // top, bottom
			getInstance().handleAltCommand(3, 0);
			assertEquals(0, MessageLog.currentTab);
			assertEquals(1, tab(1).size());
			wardrobeType = 3; // one tab
			getInstance().handleAltCommand(3, 0);
			assertEquals(3, tab(0).size());
		});
	}

	@Test
	public void worldMap() {
		on(() -> getInstance().loadCityMap());
		keys(-5); // the first city, 819, is entered: map 1, walked in state 9
		until(() -> currentScreen == instance && Prefs.mapId == 1 && GameMidlet.state == 9);
		on(() -> {
			p().heroType = 0; // hero selection first
			getInstance().loadCityMap();
			assertSame(LoadoutScreen.getInstance(), currentScreen);
			p().heroType = 1;
			wardrobeType = 2;
			setMode((byte)5); // ignored
			rejoinMap(); // 50; clears the type
			setMode((byte)5);
			assertEquals(5, wardrobeType);
			MapScreen.instance.phase = 2;
			getInstance().retryTurn(); // 112
			p().homeCity = 3;
			showCityMenu(3);
			assertNotNull(activeMenu);
		});
		// Waits for the map whose tile array has 884 entries.
		until(() -> currentScreen == instance && Prefs.tiles.length == 884);
		on(() -> {
			short[] owners = {7};
			onMiniMapLoaded(new byte[] {-1}, (byte)0, (byte)4, (byte)1, Image.createImage(2, 2), owners, null, null);
			// The byte -1 is read unsigned, so tile 0 becomes 255.
			assertEquals(255, Prefs.tiles[0]);
			assertSame(owners, cityOwners);
			assertEquals(0xFFFFFF, Prefs.mapColor & 0xFFFFFF);
			assertEquals(4, Prefs.subMapId);
			showCityMenu(2);
			assertSame(CityMapScreen.getInstance(), currentScreen);
			// With both ids at -1, rejoinMap still loads a map, which the wait below checks only
			// for more than one tile.
			Prefs.subMapId = Prefs.mapId = -1;
			rejoinMap();
		});
		until(() -> currentScreen == instance && Prefs.tiles.length > 1);
	}

	@Test
	public void formsFriendRequestAndLogout() throws Exception {
		InputField[] f = {new InputField(), new InputField(), new InputField()};
		on(() -> {
			showMessage(""); // the rest queue
			String[] cases = {"aaa", "abc", " bb", "abb"};
			for (int i = 0; i < 4; ++i) {
				for (int j = 0; j < 3; ++j) {
					f[j].setText(cases[i].substring(j, j + 1).trim());
				}
				// Only case 3, "abb", passes: fields a, b, b; errors are queued in case order, 4,
				// 3 then 0.
				assertEquals(i == 3, validatePasswords(f));
			}
			assertEquals(Arrays.asList(Strings.formErrors[4], Strings.formErrors[3], Strings.formErrors[0]), messageQueue);
			messageQueue.removeAllElements();
			closeDialog();
			getInstance().openPasswordForm();
		});
		keys('a', -2, 'b', -2, 'b', -6); // -83
		until(() -> activeDialog != null && activeForm == null);
		Vector chats = (Vector)get(ChatScreen.getInstance(), "chats");
		int n = chats.size();
		// bob's -21 adds the request tab at index n.
		peer.send(-21, w -> w.writeInt(p().id));
		until(() -> chats.size() == n + 1);
		on(() -> {
			ChatScreen.getInstance().enter(instance);
			ChatTab request = (ChatTab)chats.elementAt(n);
			// The right command opens bob's tab at the end; the center command, run with index n,
			// accepts, and bob gets a -1.
			request.rightCommand.perform();
			assertEquals(peer.id, ((ChatTab)chats.lastElement()).id);
			ChatScreen.getInstance().currentIndex = n;
			request.centerCommand.perform(); // accept: -19
		});
		peer.expect(-1);
		// The server's friend list for the account now holds bob.
		assertTrue(me.friends.contains(peer.id));
		Actor old = p();
		// The current player is replaced by a new Actor for the same account back in the city.
		on(() -> onConfirm(true, ""));
		until(() -> p() != old && p().id == me.id && currentScreen == instance);
	}

	/** The pixels of a 150 x 20 image, row 6 from index 900. */
	static int[] bar(int percent) {
		Image i = Image.createImage(150, 20);
		drawProgressBar(i.getGraphics(), "", 40, 0, percent);
		// 3000 = 150 * 20 pixels, row by row, so index = y * 150 + x.
		int[] px = new int[3000];
		i.getRGB(px, 0, 150, 0, 0, 150, 20);
		return px;
	}
}
