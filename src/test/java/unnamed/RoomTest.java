/*
 * Tests the card-room selection screen, reached through the city menu, for the table data it shows
 * and for how drags and taps scroll and select. The tests run in name order and share the static
 * screen that open() sets, so the second test relies on the first having opened the screen.
 */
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

	/**
	 * Reads a private field by reflection; pass null as o for a static field.
	 */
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
		// Presses down once per entry before the one with id 98, which assumes the menu opens with
		// its first entry selected.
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
		// Taps are given in content coordinates and shifted up by the current scroll offset to
		// reach screen coordinates.
		GameRig.tap(x, y - ScrollState.offset);
	}

	static void drag(int y0, int y1) throws Exception {
		for (String name : new String[] { "pointerPressed", "pointerDragged", "pointerReleased" }) {
			Method m = GameHelper.class.getDeclaredMethod(name, int.class, int.class);
			m.setAccessible(true);
			// The press goes at y0, while the drag and release go at y1, all at x 87, the column's
			// x.
			m.invoke(GameHelper.canvas, 87, name.endsWith("Pressed") ? y0 : y1);
			GameRig.pause(60);
		}
	}

	/** The server's answer, closed. */
	static String notice() throws Exception {
		// The popup's lines are joined with spaces before the left soft key closes it.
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
		// An upward drag of 180 px is more than the content can scroll, so the scroll stops at its
		// end.
		drag(200, 20);
		// 3 rows of 95 + 10 in a view of 220 - 3 - 4: the scroll stops at 82
		assertEquals(82, ScrollState.offset);
		// Content y 240 falls in the third cell, so index 2 is selected.
		tapRoom(87, 240);
		assertEquals(2, screen.selectedIndex);
		tapRoom(160, 145);
		assertEquals("one column only", 2, screen.selectedIndex);
	}
}
