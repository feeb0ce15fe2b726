package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.GameHelper;
import main.GameRig;

/** Card rooms: tables Bàn 1, 2, 3 (locked, "abc"). Screen 176 x 220, mode 1: one column of 95 px cells at x 87, from y 50. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomTest {
	static RoomSelectScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		GameRig.start();
	}

	static Object get(Class c, String name, Object o) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Through the city menu's room entry (id 98). */
	static void open() throws Exception {
		GameRig.key(-6);
		GameRig.waitFor("the menu", () -> GameHelper.currentScreen == MenuScreen.getInstance());
		Vector entries = (Vector)get(MenuScreen.class, "entries", MenuScreen.getInstance());
		for (int i = 0; ((MenuEntry)entries.elementAt(i)).id != 98; ++i) {
			GameRig.key(-2);
		}
		GameRig.key(-5);
		GameRig.waitFor("the rooms", () -> GameHelper.currentScreen == RoomSelectScreen.getInstance());
		screen = RoomSelectScreen.getInstance();
	}

	static RoomEntry room(int i) {
		return (RoomEntry)screen.rooms.elementAt(i);
	}

	static void tapRoom(int x, int y) {
		GameRig.tap(x, y - ScrollState.offset);
	}

	static void drag(int y0, int y1) throws Exception {
		for (String name : new String[] { "pointerPressed", "pointerDragged", "pointerReleased" }) {
			Method m = GameHelper.class.getDeclaredMethod(name, int.class, int.class);
			m.setAccessible(true);
			m.invoke(GameHelper.canvas, 87, name.endsWith("Pressed") ? y0 : y1);
			GameRig.pause(60);
		}
	}

	/** The server's answer, closed. */
	static String notice() throws Exception {
		GameRig.waitFor("a notice", () -> GameHelper.activeDialog instanceof MessagePopup);
		String text = String.join(" ", (String[])get(MessagePopup.class, "lines", GameHelper.activeDialog));
		GameRig.key(-6);
		return text;
	}

	static void keys(int... codes) {
		for (int code : codes) {
			GameRig.key(code);
		}
	}

	@Test
	public void a_cityMenuListsTheRoomsInAGrid() throws Exception {
		open();
		GameRig.onGame(() -> {
			assertEquals(0, HeaderBar.areaNumber);
			assertEquals(1, screen.roomNumber);
			assertEquals(3, screen.rooms.size());
			assertEquals("Bàn 3", room(2).name);
			assertEquals("0/4", room(2).playerCountText);
			assertTrue(room(2).locked && room(2).playable && !room(0).locked);
			// names, counts, marks, selector and avatars draw
			screen.paint(Image.createImage(176, 220).getGraphics());
		});
	}

	@Test
	public void b_gridCellsFollowTheScreenWidth() throws Exception {
		drag(200, 20);
		// 3 rows of 95 + 10 in a view of 220 - 3 - 4: the scroll stops at 82
		assertEquals(82, ScrollState.offset);
		tapRoom(87, 240);
		assertEquals(2, screen.selectedIndex);
		tapRoom(160, 145);
		assertEquals("one column only", 2, screen.selectedIndex);
		// A keypad phone (mode 0) on the same width: cells of 176 / 2, two columns
		GameRig.key(-7);
		GameRig.onGame(() -> {
			RoomSelectScreen.instance = null;
			GameHelper.mode = 0;
			ChapterNavigator.getInstance().open(0);
		});
		GameRig.waitFor("the rooms", () -> GameHelper.currentScreen == RoomSelectScreen.instance);
		GameRig.onGame(() -> GameHelper.mode = 1);
		screen = RoomSelectScreen.instance;
		tapRoom(132, 50);
		assertEquals(1, screen.selectedIndex);
		tapRoom(44, 138);
		assertEquals(2, screen.selectedIndex);
	}

	@Test
	public void c_confirmingTheSelectedRoomJoinsIt() throws Exception {
		keys(-1, -5);
		assertEquals("Bạn đã vào bàn Bàn 2.", notice());
		open();
		assertEquals("1/4", room(1).playerCountText);
		assertEquals(3, room(1).badge);
		GameRig.onGame(() -> screen.paint(Image.createImage(176, 220).getGraphics()));
	}

	@Test
	public void d_aLockedRoomAsksForItsPassword() throws Exception {
		keys(-2, -2, -5);
		assertSame(GameHelper.textInput, GameHelper.activeForm);
		keys('x', -6);
		assertEquals("Sai mật khẩu bàn Bàn 3.", notice());
		open();
		keys(-2, -2, -5, 'a', 'b', 'c', -6);
		assertEquals("Bạn đã vào bàn Bàn 3.", notice());
	}

	@Test
	public void e_softKeysAndMenu() throws Exception {
		open();
		assertEquals("0/4", room(1).playerCountText);
		// Menu (exit, go to a table, shop, the area again) > go to table 7, no password
		keys(-6, -2, -5, '7', -6);
		assertEquals("Bạn đã vào bàn 7.", notice());
		keys(-6, -2, -2, -2, -5);
		GameRig.waitFor("the list again", () -> screen.rooms.size() == 4 && GameHelper.currentScreen == screen);
		assertEquals("1/4", room(3).playerCountText);
		keys(-6, -2, -2, -5);
		assertEquals(4, ((Vector)get(MenuScreen.class, "entries", MenuScreen.getInstance())).size());
		MenuScreen.closeList();
		// The back key asks first; yes leaves the table and the list
		keys(-8, -6);
		GameRig.waitFor("the city", () -> GameHelper.currentScreen == CityScreen.getInstance());
		open();
		assertEquals("0/4", room(3).playerCountText);
		GameRig.key(-7);
		assertSame(CityScreen.getInstance(), GameHelper.currentScreen);
		assertFalse(GameHelper.scroller.active);
	}
}
