/*
 * Runs the farm through the game's menus against the test server, with tests in name order because
 * each one starts on the screens the previous test left. startGame opens the farm once. choose()
 * reaches a menu row by its caption using arrow keys and a final key, and act() opens the popup
 * before choosing. Results are checked on the server's account record (farm, bag, cash) and on
 * private fields read by reflection through get().
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.GameHelper;
import main.GameRig;
import stubs.GameServer;

/** The farm (city menu, the server's -105): animals, farm menu, bag cells, farm actions, notices. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FarmTest {
	/**
	 * The server's farm record for player1; tests read it to see what the game's requests changed.
	 */
	static GameServer.Farm farm;

	@BeforeClass
	public static void startGame() throws Exception {
		GameRig.start();
		farm = GameRig.server.getAccount("player1").farm;
		openFarm();
	}

	static void openFarm() throws Exception {
		GameRig.key(-6);
		choose(MenuScreen.getInstance(), Strings.mainMenuItems[1]);
		// Three units in Level means the farm scene has loaded.
		GameRig.waitFor("the farm", () -> GameHelper.currentScreen == MenuScreen.getInstance() && Level.units.size() == 3);
	}

	static Object get(Object o, String name) throws Exception {
		// A Class argument reads a static field of that class; any other object reads a field
		// declared by its own class, not an inherited one.
		java.lang.reflect.Field f = (o instanceof Class ? (Class)o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** By keys, in the menu screen or popup (the left soft key: fire would also close a popup opened in that frame). */
	static void choose(Object list, String caption) throws Exception {
		GameRig.waitFor("a list", () -> GameHelper.activeMenu == list || GameHelper.currentScreen == list);
		Vector entries = (Vector)get(list, "entries");
		// Counting starts from the popup's current selection when the list is a Scale, else from
		// the first row; a caption that is not in the list runs past the end and throws.
		int i = list instanceof Scale ? ((Scale)list).selectedIndex : 0, to = 0;
		while (!caption.equals(((MenuEntry)entries.elementAt(to)).caption)) ++to;
		// Moves one row per key, -2 down and -1 up: from row 1 to row 3 this sends -2 twice.
		for (; i != to; i += i < to ? 1 : -1) GameRig.key(i < to ? -2 : -1);
		GameRig.key(-6);
	}

	static void act(String caption) throws Exception {
		GameRig.key(-6);
		choose(PopupMenu.getInstance(), caption);
	}

	@Test
	public void a0_infoEntryShowsGamevn24hsNotices() throws Exception {
		choose(MenuScreen.getInstance(), Strings.utilityMenuItems[2]);
		assertTrue(GameHelper.activeDialog instanceof MessagePopup);
		// The status line's text is built from a char array: it is not looked at.
		assertNotNull(get(GameHelper.class, "statusText"));
		GameRig.key(-6);
	}

	@Test
	public void a_healAllDoesNothingWhileEnabledAndTheTargetBringsThePendingItem() throws Exception {
		WanderingTarget target = (WanderingTarget)Level.units.elementAt(2);
		// The third unit starts inside x 120..140 and y 48..167, with the player's position as its
		// target.
		assertTrue(target.x >= 120 && target.x <= 140 && target.y >= 48 && target.y < 168);
		assertSame(WanderingTarget.playerPos, target.target);
		choose(MenuScreen.getInstance(), Strings.mainMenuItems[0]);
		// Half a second after heal-all nothing has changed while the flag is on: the first
		// animal's value is still 60 and no dialog has opened.
		GameRig.pause(500);
		assertTrue(GameFlags.enabled);
		assertEquals(60, farm.animals[0][2]);
		assertNull(GameHelper.activeDialog);
		GameRig.key(-7);
		// The item's use shows up as bag cell [1][1] reaching 9.
		GameRig.waitFor("the pending item used on the player's spot", () -> farm.bag[1][1] == 9);
		assertFalse(target.active || target.alerted);
	}

	@Test
	public void b_bagCellsLogTheirCountsLessWhatIsPlaced() throws Exception {
		// The previous test left the farm, so it is opened again.
		openFarm();
		choose(MenuScreen.getInstance(), Strings.itemsTab);
		Vector lines = (Vector)get(MessageLog.class, "lines");
		// The first cell logs its name and a count of 5; each -4 key steps on to a later cell.
		assertEquals("[Hạt giống, " + Strings.feedingDone2 + "5]", lines.toString());
		GameRig.key(-4);
		GameRig.key(-4);
		assertEquals("[Chuồng gà, " + Strings.feedingDone2 + "1]", lines.toString());
		GameRig.key(-4);
		assertEquals("[Ruộng, " + Strings.feedingDone2 + "3]", lines.toString());
		for (int i = 0; i < 3; ++i) GameRig.key(-3);
	}

	@Test
	public void c_feedSowSellAndTheGames() throws Exception {
		act(Strings.farmActions[5]);
		// Feeding takes bag cell [0][1] from 5 to 4.
		GameRig.waitFor("fed", () -> farm.bag[0][1] == 4);
		act(Strings.farmActions[4]);
		GameRig.waitFor("sown", () -> GameHelper.activeDialog != null);
		GameRig.key(-6);
		// busy is set here so that the wait can see the sale clear it.
		MessageLog.busy = true;
		act(Strings.farmActions[8]);
		// Selling takes [0][1] from 4 to 3.
		GameRig.waitFor("sold", () -> farm.bag[0][1] == 3 && !MessageLog.busy);
		act(Strings.farmActions[9]);
		GameRig.key('4');
		GameRig.key('5');
		GameRig.key(-6);
		// The keys '4' and '5' make the value 45, which the server stores as setting.
		GameRig.waitFor("the value", () -> farm.setting == 45);
		act(Strings.farmActions[10]);
		assertSame(GameHelper.textInput, GameHelper.activeForm);
		assertEquals(150, ScoreBoard.getInstance().score);
		GameRig.key(-7);
	}

	@Test
	public void d_shopAndDetails() throws Exception {
		act(Strings.utilityMenuItems[1]);
		// The entry priced 20 in the first currency opens the details screen.
		choose(PopupMenu.getInstance(), GameHelper.formatPrice(20, -1, true));
		assertSame(DetailScreen.getInstance(), GameHelper.currentScreen);
		GameRig.key(-7);
		act(Strings.utilityMenuItems[1]);
		// cash is set to 1 so the gold-priced entry can be bought.
		GameRig.server.getAccount("player1").cash = 1; // its price in gold
		choose(PopupMenu.getInstance(), GameHelper.formatPrice(-1, 1, true));
		GameRig.waitFor("bought", () -> GameHelper.activeDialog != null);
		assertTrue(GameRig.server.getAccount("player1").bag.contains(new Short((short)22)));
		GameRig.key(-6);
		act(Strings.detailsLabel);
		GameRig.waitFor("the data", () -> ItemMenu.storage.indexOf("22") == 0);
		byte[] data = ItemMenu.storage.current;
		act(Strings.detailsLabel);
		// A second details request reuses the stored array: the same object, and still one key.
		assertSame(data, ItemMenu.storage.current);
		assertEquals(1, ((Vector)get(ItemMenu.storage, "keys")).size());
	}

	@Test
	public void e_backFromDetailsToTheBagWhoseCloseReachesTheCity() throws Exception {
		act(Strings.utilityMenuItems[1]);
		choose(PopupMenu.getInstance(), GameHelper.formatPrice(20, -1, true));
		GameRig.key(-7);
		// Back from details leads to the message log, and a second back leads to the city.
		assertSame(MessageLog.getInstance(), GameHelper.currentScreen);
		GameRig.key(-7);
		assertSame(CityScreen.getInstance(), GameHelper.currentScreen);
	}
}
