package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.GameHelper;
import main.GameRig;

/** The city's keypad jobs on the keypad device: the game picks its keypad mode (0) itself. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeypadTest {
	static CityScreen city;

	@BeforeClass
	public static void start() throws Exception {
		GameRig.start("player1", true);
		city = CityScreen.getInstance();
		// The map button on the right soft key shows the city has finished setting up its keypad
		// soft keys, so the mode check below reads a settled value.
		GameRig.waitFor("the keypad soft keys", () -> city.rightCommand == city.mapButton);
		assertEquals(0, GameHelper.mode);
	}

	static Vector entries() throws Exception {
		return (Vector)RoomTest.get(MenuScreen.class, "entries", MenuScreen.getInstance());
	}

	/** The right key's menu ("Nhà"), then the entry with that caption. */
	static void pick(String caption) throws Exception {
		GameRig.key(-7);
		GameRig.waitFor("the menu", () -> GameHelper.currentScreen == MenuScreen.getInstance());
		ChatTest.pick(caption);
	}

	/** The right soft key closes what is open, up to the city. */
	static void back() {
		// At most three presses: a screen that ignores the key fails the assertion below instead
		// of looping forever.
		for (int i = 0; i < 3 && GameHelper.currentScreen != city; ++i) {
			GameRig.key(-7);
		}
		assertSame(city, GameHelper.currentScreen);
	}

	@Test
	public void a_fireSelectsAndTheActionsEntryOpensThePlayer() throws Exception {
		GameRig.key(-5);
		GameRig.waitFor("Lan in the title bar", () -> "Lan".equals(city.centerCommand.caption));
		assertSame(city.mapButton, city.rightCommand);
		pick(Strings.actionLabel);
		GameRig.waitFor("Lan's info", () -> GameHelper.currentScreen == MessageLog.getInstance()
				&& MessageLog.getInstance().lists.length == 3);
		back();
	}

	@Test
	public void b_shopListsCategoriesThenQuests() throws Exception {
		pick(Strings.shopLabel);
		GameRig.waitFor("the categories", () -> GameHelper.currentScreen == MenuScreen.getInstance());
		// The shop's first level holds four categories; fire on the first opens its quests.
		assertEquals(4, entries().size());
		GameRig.key(-5);
		GameRig.waitFor("the quests", () -> GameHelper.currentScreen == MessageLog.getInstance()
				&& MessageLog.getInstance().lists[0].size() == 1);
		back();
	}

	@Test
	public void c1_roomsShowTheirSoftKeysAndFireJoinsTheSelectedRoom() throws Exception {
		rooms();
		// cells of 176 / 2: two columns; the command bar is drawn at the bottom
		assertEquals(2, RoomTest.get(RoomSelectScreen.class, "columns", RoomTest.screen));
		// x 88 is the middle of the 176 px screen and y 218 is 2 px above its 220 px bottom,
		// inside the command bar.
		GameRig.onGame(() -> assertEquals(0x3A2412, HouseTest.pixel(RoomTest.screen::paint, 88, 218) & 0xFFFFFF));
		// Down once to the second table, then fire to sit there.
		RoomTest.keys(-2, -5);
		assertEquals("Bạn đã vào bàn Bàn 2.", RoomTest.notice());
		rooms();
		assertEquals("1/4", RoomTest.room(1).playerCountText);
		// The server sends 4 minus the players seated as the badge, so one player gives 3.
		assertEquals(3, RoomTest.room(1).badge);
	}

	@Test
	public void c2_roomsLockedRoomAsksForItsPassword() throws Exception {
		// Runs on the rooms screen c1 left open; the tests rely on running in name order (c1, c2,
		// c3).
		RoomTest.keys(-2, -2, -5);
		assertSame(GameHelper.textInput, GameHelper.activeForm);
		// A wrong password, then submit.
		RoomTest.keys('x', -6);
		assertEquals("Sai mật khẩu bàn Bàn 3.", RoomTest.notice());
		rooms();
		// A refused seat leaves the old one: the server frees a seat only when a new one is taken.
		assertEquals("the seat at Bàn 2 kept", "1/4", RoomTest.room(1).playerCountText);
		RoomTest.keys(-2, -2, -5, 'a', 'b', 'c', -6);
		assertEquals("Bạn đã vào bàn Bàn 3.", RoomTest.notice());
	}

	@Test
	public void c3_roomsSoftKeysAndMenu() throws Exception {
		rooms();
		// Joining Bàn 3 in c2 freed the seat at Bàn 2.
		assertEquals("0/4", RoomTest.room(1).playerCountText);
		// Menu (exit, go to a table, shop, the area again) > go to table 7, no password
		RoomTest.keys(-6, -2, -5, '7', -6);
		assertEquals("Bạn đã vào bàn 7.", RoomTest.notice());
		RoomTest.keys(-6, -2, -2, -2, -5);
		GameRig.waitFor("the list again", () -> RoomTest.screen.rooms.size() == 4 && GameHelper.currentScreen == RoomTest.screen);
		// Table 7 was opened by the player, so it is the fourth row and holds one of four.
		assertEquals("1/4", RoomTest.room(3).playerCountText);
		RoomTest.keys(-6, -2, -2, -5);
		assertEquals(4, entries().size());
		MenuScreen.closeList();
		// The back key asks first; yes leaves the table and the list
		RoomTest.keys(-8, -6);
		GameRig.waitFor("the city", () -> GameHelper.currentScreen == CityScreen.getInstance());
		rooms();
		// Answering yes to the back key's question gave up the seat at table 7.
		assertEquals("0/4", RoomTest.room(3).playerCountText);
		GameRig.key(-7);
		assertSame(CityScreen.getInstance(), GameHelper.currentScreen);
		assertFalse(GameHelper.scroller.active);
	}

	/** The city menu's rooms entry (id 98). */
	static void rooms() throws Exception {
		pick(Strings.gameMenuItems[12]);
		GameRig.waitFor("the rooms", () -> GameHelper.currentScreen == RoomSelectScreen.getInstance());
		RoomTest.screen = RoomSelectScreen.getInstance();
	}

	@Test
	public void d_playerMenuWithBadgesThenTheListButtonToACity() throws Exception {
		GameRig.onGame(() -> Prefs.mapId = 25);
		GameRig.key(-6); // map 25 never lists players
		GameRig.onGame(() -> {
			assertNull(PopupMenu.badges);
			GameHelper.closeMenu();
			Prefs.mapId = 0;
		});
		GameRig.key(-6);
		GameRig.waitFor("the player menu", () -> GameHelper.activeMenu != null);
		// Lan, level 3, then the list button without a badge
		assertEquals("[3]", java.util.Arrays.toString(PopupMenu.badges));
		GameRig.key(-2);
		GameRig.key(-5);
		GameRig.waitFor("the world map", () -> GameHelper.currentScreen == MapScreen.getInstance());
		GameRig.key(-5); // the first city: 119, the server answers with its map
		GameRig.waitFor("the city chosen", () -> Prefs.mapId == 1 && GameHelper.currentScreen == city);
	}

	@Test
	public void e_topUpArrowsShowTheSummaryAndTheListAgain() throws Exception {
		pick(Strings.topUpTitles[0]);
		TopUpScreen screen = TopUpScreen.getInstance();
		GameRig.waitFor("the top-up list", () -> GameHelper.currentScreen == screen);
		GameRig.key(-4);
		// The summary has no left command; the list comes back on the opposite arrow.
		GameRig.waitFor("the summary", () -> TopUpTest.num("viewState") == 1 && ((Scale)screen).leftCommand == null);
		GameRig.key(-3);
		GameRig.waitFor("the list", () -> TopUpTest.num("viewState") == 0);
		back();
	}
}
