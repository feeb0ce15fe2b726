/*
 * Tests the friend list screen opened from the city menu. It covers loading into the shared cache,
 * selecting and closing rows, scrolling, the chat, details, refresh and manage commands, lookup by
 * id, and both row layouts that parseResponse reads. startGame runs once and adds two peers to
 * player1's friends on the server, so every fetched list shows ann, then ben. Each test calls open
 * first. Answers built by list and parsed under a key other than CACHE_KEY replace the shown rows
 * but leave friendsCache as it was.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import main.GameHelper;
import main.GameRig;

/** The friend list on a keypad phone (the keypad device, layout mode 0); the server keeps player1's friends. */
public class FriendListTest {
	/**
	 * Connected peers whose ids are player1's friends; ann is added first, so she is row 0 and ben
	 * is row 1.
	 */
	static GameRig.Peer ann, ben;

	@BeforeClass
	public static void startGame() throws Exception {
		GameRig.start("player1", true);
		// The city's right soft key must exist before any test presses -7 to reach the menu.
		GameRig.waitFor("the city's soft keys", () -> CityScreen.getInstance().rightCommand != null);
		ann = new GameRig.Peer("ann");
		ben = new GameRig.Peer("ben");
		Vector friends = GameRig.server.getAccount("player1").friends;
		friends.addElement(new Integer(ann.id));
		friends.addElement(new Integer(ben.id));
	}

	static FriendListScreen screen() {
		return FriendListScreen.getInstance();
	}

	/** From the city: right soft key, then the friends row of the menu. */
	static void open() throws Exception {
		GameRig.onGame(() -> CityScreen.getInstance().onEnter());
		// -7 is the right soft key; it opens the menu, where ChatTest.pick chooses the friends
		// row.
		GameRig.key(-7);
		ChatTest.pick(Strings.friendsLabel);
		GameRig.waitFor("the friend list", () -> GameHelper.currentScreen == screen());
	}

	static Actor row(int i) {
		// The cast holds only for lists whose rows carry ids; a plain-layout list holds FriendRow
		// elements instead.
		return (Actor) FriendListScreen.friends.elementAt(i);
	}

	/** A list in parseResponse's layout: rows of {name, status}, no action. */
	static byte[] list(int access, String... rows) throws IOException {
		// Writes the tag, an int 7, the access byte, a byte 3, a short row count, the rows and a
		// zero action byte. When access is nonzero, each row starts with a zero byte and the id
		// 500 + i, so the ids run 500, 502, 504 and so on.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream w = new DataOutputStream(b);
		w.writeUTF("List");
		w.writeInt(7);
		w.writeByte(access);
		w.writeByte(3);
		// rows holds name and status pairs, so the count is half its length, and an odd length
		// would read past the array at rows[i + 1].
		w.writeShort(rows.length / 2);
		for (int i = 0; i < rows.length; i += 2) {
			if (access != 0) {
				w.writeByte(0);
				w.writeInt(500 + i);
			}
			w.writeShort(1);
			w.writeUTF(rows[i]);
			w.writeUTF(rows[i + 1]);
		}
		w.writeByte(0);
		return b.toByteArray();
	}

	static void pointer(String what, int x, int y) throws Exception {
		// Calls GameHelper's private pointer handlers on the canvas by reflection, the way a touch
		// press, drag or release would reach them.
		java.lang.reflect.Method m = GameHelper.class.getDeclaredMethod("pointer" + what, int.class, int.class);
		m.setAccessible(true);
		m.invoke(GameHelper.canvas, x, y);
	}

	@Test
	public void theListLoadsIntoTheCacheShowsOverTheCityAndSelectCloses() throws Exception {
		open();
		assertNotNull(FriendListScreen.cache.get(FriendListScreen.CACHE_KEY));
		assertSame(FriendListScreen.friendsCache, FriendListScreen.friends);
		assertEquals("ann", row(0).name);
		assertEquals("Đang chơi", row(0).statusText);
		assertEquals(ben.id, row(1).id);
		assertSame(CityScreen.getInstance(), screen().returnScreen);
		assertEquals(Strings.chatLabel, screen().centerCommand.caption);
		assertEquals(Strings.detailsLabel, screen().leftCommand.caption);
		// With two rows, the first down moves to ben and the second stays on the last row instead
		// of wrapping.
		GameRig.key(-2);
		assertEquals(1, screen().selectedIndex);
		GameRig.key(-2);
		assertEquals(1, screen().selectedIndex);
		GameRig.key(-7);
		assertSame(CityScreen.getInstance(), GameHelper.currentScreen);
		assertNull(FriendListScreen.friends);
	}

	@Test
	public void rowsScrollAndALongStatusScrollsBackAndForth() throws Exception {
		open();
		// Eight rows with the same long status, read as rows with ids 500 to 514.
		String[] rows = new String[16];
		for (int i = 0; i < 16; i += 2) {
			rows[i] = "p" + i;
			rows[i + 1] = "a status a little too long for a row";
		}
		byte[] data = list(1, rows);
		GameRig.onGame(() -> screen().parseResponse(data, "other"));
		// it rises while shown and, past its end, starts again at -20
		int last = -20, top = -20;
		// Polls every 10 ms, at most 1000 times, until scrollOffset has risen above 0 and is back
		// at its restart value of -20.
		for (int i = 0; i < 1000 && (top <= 0 || last != -20); ++i) {
			GameRig.pause(10);
			last = (Integer) ChatTest.field(screen(), "scrollOffset");
			top = Math.max(top, last);
		}
		assertTrue(top > 0 && last == -20);
		// Dragging from y 150 to 70 moves the rows by 150 - 70 = 80 pixels, which is the offset
		// checked below.
		pointer("Pressed", 60, 150);
		pointer("Dragged", 60, 110);
		pointer("Dragged", 60, 70);
		pointer("Released", 60, 70);
		assertEquals(80, ScrollState.offset);
		GameRig.key(-7);
	}

	@Test
	public void chatDetailsManageReloadAndClearCache() throws Exception {
		open();
		GameRig.key(-2);
		GameRig.key(-5);
		ChatTab tab = ChatTest.tab();
		assertSame(ChatScreen.getInstance(), GameHelper.currentScreen);
		assertEquals(ben.id, tab.id);
		assertEquals(Strings.chatStartedPrefix + "ben", tab.entries.lastElement());
		open();
		// Disconnecting ben makes the refreshed list show him as absent, which the wait below
		// looks for.
		ben.close();
		GameRig.key(-6);
		assertEquals("Làm mới", ((MenuEntry) ((Vector) ChatTest.field(PopupMenu.getInstance(), "entries")).elementAt(0)).caption);
		GameRig.key(-5);
		GameRig.waitFor("the list again", () -> "Vắng mặt".equals(row(1).statusText));
		// With true, the center command becomes manage, yet firing on a row still opens the chat
		// and reuses ben's tab.
		GameRig.onGame(() -> screen().reload(true));
		assertEquals(Strings.manageLabel, screen().centerCommand.caption);
		GameRig.key(-2);
		GameRig.key(-5);
		assertSame(ChatScreen.getInstance(), GameHelper.currentScreen);
		assertSame(tab, ChatTest.tab());
		GameRig.onGame(() -> {
			FriendListScreen.clearCache();
			assertNull(FriendListScreen.cache.get(FriendListScreen.CACHE_KEY));
			screen().reload(false);
			assertSame(HomeScreen.getInstance(), GameHelper.currentScreen);
		});
	}

	@Test
	public void findFriendByIdSearchesTheCachedList() throws Exception {
		open();
		Actor first = row(0);
		byte[] other = list(1, "x", "y");
		// This answer replaces the shown rows with one row of id 500. The lookup still finds ann's
		// row object in the cache, and 500, which is only in the shown rows, gives null.
		GameRig.onGame(() -> screen().parseResponse(other, "other"));
		assertSame(first, FriendListScreen.findFriendById(ann.id));
		assertNull(FriendListScreen.findFriendById(500));
		GameRig.key(-7);
	}

	@Test
	public void parseReadsBothLayoutsAndTheFriendListKeyTakesTheCacheBranch() throws Exception {
		open();
		Vector cached = FriendListScreen.friendsCache;
		byte[] plainList = list(0, "rowname", "rowstatus"), avatars = list(1, "avatar", "status");
		GameRig.onGame(() -> screen().parseResponse(plainList, "other"));
		FriendRow plain = (FriendRow) FriendListScreen.friends.elementAt(0);
		assertEquals("rowname", plain.name);
		assertEquals("rowstatus", plain.status);
		assertEquals(GameHelper.font.measureText("rowstatus"), plain.statusWidth);
		assertSame(cached, FriendListScreen.friendsCache);
		assertEquals(Strings.manageLabel, screen().centerCommand.caption);
		assertNull(screen().leftCommand);
		GameRig.key(-5);
		GameRig.waitFor("the manage answer", () -> GameHelper.activeDialog != null);
		GameRig.onGame(() -> {
			GameHelper.popScreen();
			screen().parseResponse(avatars, FriendListScreen.CACHE_KEY);
			assertSame(FriendListScreen.friends, FriendListScreen.friendsCache);
			assertEquals("avatar", row(0).name);
			assertEquals(Strings.chatLabel, screen().centerCommand.caption);
			// pendingAction 1: the selected player leaves the city
			FriendListScreen.pendingAction = 1;
			CityScreen.selectedPlayer = Prefs.findPlayer(ann.id);
			screen().loadCached(FriendListScreen.CACHE_KEY);
			assertTrue(CityScreen.selectedPlayer.removed);
			assertEquals(0, FriendListScreen.pendingAction);
			// pendingAction 2 (visitors asked for with no list): the list is fetched, then the visitors
			// (out of a house: every friend not in one), offered to visit
			FriendListScreen.clearCache();
			CityMapScreen.getInstance().showVisitors();
			assertEquals(2, FriendListScreen.pendingAction);
		});
		// Center command id 3 comes with the visitors offered for a visit; the wait also needs the
		// fetch finished and pendingAction back at 0.
		GameRig.waitFor("the visitors", () -> FriendListScreen.friendsCache != null && FriendListScreen.pendingAction == 0
				&& !FriendListScreen.loading && screen().centerCommand.id == 3);
	}
}
