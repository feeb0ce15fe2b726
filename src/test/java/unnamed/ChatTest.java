/*
 * Drives the chat screen by keys and taps while raw peers send it private messages (-92), public
 * chat (55) and chat requests (-21) through the server. Helpers open the chat from the city
 * through the right soft key menu, choose menu rows by key presses, read private fields by
 * reflection and wait until a peer's message has reached its tab. The game starts once for the
 * class, so tabs and the current index carry over from test to test; tab 0, id -1, is the server
 * tab.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import main.GameHelper;
import main.GameRig;

/** The chat screen on a keypad phone (the keypad device, layout mode 0), with other players as raw peers. */
public class ChatTest {
	/**
	 * The local account id, which peers write as the recipient of their -92 messages.
	 */
	static int me;

	@BeforeClass
	public static void startGame() throws Exception {
		GameRig.start("player1", true);
		// openFromCity presses the right soft key, so the class starts only once the city has one.
		GameRig.waitFor("the city's soft keys", () -> CityScreen.getInstance().rightCommand != null);
		me = GameRig.server.getAccount("player1").id;
	}

	static ChatScreen chat() {
		return ChatScreen.getInstance();
	}

	static ChatTab tab() {
		return chat().getChat(chat().currentIndex);
	}

	/**
	 * Counts tabs by probing from 0 up to the first null.
	 */
	static int tabs() {
		int n = 0;
		while (chat().getChat(n) != null) {
			++n;
		}
		return n;
	}

	/** From the city: right soft key, then the inbox row of the menu. */
	static void openFromCity() throws Exception {
		// Entering the city first lets this work from whatever screen the last test left.
		GameRig.onGame(() -> CityScreen.getInstance().onEnter());
		GameRig.key(-7);
		pick(Strings.inboxLabel);
		GameRig.waitFor("the chat", () -> GameHelper.currentScreen == chat());
	}

	/** Chooses the row with this caption in the open list menu, by keys. */
	static void pick(String caption) throws Exception {
		// A caption missing from the rows runs the scan past the end, and elementAt throws.
		Vector rows = (Vector) field(MenuScreen.getInstance(), "entries");
		int i = 0;
		while (!((MenuEntry) rows.elementAt(i)).caption.equals(caption)) {
			++i;
		}
		// One -2 press per row before the wanted one, then fire; the third row takes two presses.
		while (i-- > 0) {
			GameRig.key(-2);
		}
		GameRig.key(-5);
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static GameRig.Peer says(String user, String text) throws IOException {
		GameRig.Peer peer = new GameRig.Peer(user);
		peer.send(-92, w -> {
			w.writeInt(me);
			w.writeUTF(text);
		});
		// Returns once the newest tab belongs to this peer, so the message has opened or reached
		// its tab.
		GameRig.waitFor("the message", () -> chat().getChat(tabs() - 1).id == peer.id);
		return peer;
	}

	static void type(String text) {
		for (int i = 0; i < text.length(); ++i) {
			// Each character goes in as its own key code.
			GameRig.key(text.charAt(i));
		}
	}

	static DataInputStream in(byte[] frame) {
		return new DataInputStream(new ByteArrayInputStream(frame));
	}

	@Test
	public void opensOnTheNewestTabAndSwitchesByKeysAndTapsKeepingDrafts() throws Exception {
		GameRig.Peer bob = says("bob", "hi");
		openFromCity();
		// The newest tab, bob's, is current on opening; the server tab stays first.
		assertEquals(-1, chat().getChat(0).id);
		assertEquals(bob.id, tab().id);
		type("ab");
		// -4 past the last tab wraps to 0; drafts are kept per tab, so the server tab shows empty
		// and -3 back restores "ab".
		GameRig.key(-4);
		assertEquals("past the end wraps to the server tab", 0, chat().currentIndex);
		assertEquals("", ChatScreen.inputField.getText());
		type("c");
		GameRig.key(-3);
		assertEquals(tabs() - 1, chat().currentIndex);
		assertEquals("ab", ChatScreen.inputField.getText());
		Shapes s = Shapes.getInstance();
		// Taps the middle of the rightmost title-height square at the panel's right edge, which
		// also wraps to tab 0.
		GameRig.tap(s.padding + s.width - Shapes.titleHeight / 2, s.top + Shapes.titleHeight / 2);
		GameRig.waitFor("the tab right of the last", () -> chat().currentIndex == 0);
		assertEquals("c", ChatScreen.inputField.getText());
	}

	@Test
	public void privateMessagesOpenTabsOrMarkThemUnreadAndAdminTabsTakeNoInput() throws Exception {
		openFromCity();
		GameRig.Peer carol = says("carol", "one");
		int at = tabs() - 1;
		GameRig.onGame(() -> {
			assertEquals("carol", chat().getChat(at).title);
			assertTrue(chat().getChat(at).hasInput);
			assertNotSame(chat().getChat(at), tab());
		});
		carol.send(-92, w -> {
			w.writeInt(me);
			w.writeUTF("two");
		});
		GameRig.waitFor("unread", () -> chat().getChat(at).unread);
		// A second message reuses carol's tab, marks it unread with icon 4 and adds no tab.
		assertEquals(4, ((int[]) field(Shapes.getInstance(), "tabIcons"))[at]);
		assertEquals(tabs(), at + 1);
		assertEquals("carol: two", chat().getChat(at).entries.lastElement());
		// The admin tab gets neither command and no input field.
		says("admin", "notice");
		ChatTab admin = chat().getChat(tabs() - 1);
		assertNull(admin.centerCommand);
		assertNull(admin.rightCommand);
		assertFalse(admin.hasInput);
	}

	@Test
	public void aPrivateTabSendsToItsPlayerButNotEmptyTextAndReportsHack() throws Exception {
		GameRig.Peer dave = says("dave", "hi");
		openFromCity();
		type("yo");
		// Fire sends the draft; dave gets the sender id, the sender name and the text, in that
		// order.
		GameRig.key(-5);
		DataInputStream got = in(dave.expect(-92));
		assertEquals(me, got.readInt());
		assertEquals("player1", got.readUTF());
		assertEquals("yo", got.readUTF());
		assertEquals("player1: yo", tab().entries.lastElement());
		// Fire on the now empty field sends nothing: the last check sees "z" as dave's next -92.
		GameRig.key(-5);
		type("hack");
		GameRig.key(-5);
		// "hack" is answered with a dialog; popScreen closes it, and the line is still logged and
		// the field emptied.
		GameRig.waitFor("the report's answer", () -> GameHelper.activeDialog != null);
		GameRig.onGame(() -> GameHelper.popScreen());
		assertEquals("player1: hack", tab().entries.lastElement());
		assertEquals("", ChatScreen.inputField.getText());
		type("z");
		GameRig.key(-5);
		got = in(dave.expect(-92));
		got.readInt();
		got.readUTF();
		assertEquals("nothing went out between", "z", got.readUTF());
	}

	@Test
	public void theServerTabSendsPublicChatEvenEmpty() throws Exception {
		GameRig.Peer erin = new GameRig.Peer("erin");
		openFromCity();
		// -4 steps right until the index wraps to the server tab.
		while (chat().currentIndex != 0) {
			GameRig.key(-4);
		}
		type("all");
		GameRig.key(-5);
		DataInputStream got = in(erin.expect(55));
		assertEquals(me, got.readInt());
		assertEquals("all", got.readUTF());
		GameRig.waitFor("the echo", () -> "player1: all".equals(chat().getChat(0).entries.lastElement()));
		// Public chat goes out even empty: erin receives a 55 whose text is "".
		GameRig.key(-5);
		got = in(erin.expect(55));
		got.readInt();
		assertEquals("", got.readUTF());
	}

	@Test
	public void theMenuKeyClosesPrivateTabsAndGoesBack() throws Exception {
		says("frank", "hi");
		openFromCity();
		int n = tabs();
		// The left soft key's popup has two rows on a private tab; the first closes it and the
		// index moves one left, to n - 2.
		GameRig.key(-6);
		assertEquals(2, ((Vector) field(PopupMenu.getInstance(), "entries")).size());
		GameRig.key(-5);
		assertEquals(n - 1, tabs());
		assertEquals(n - 2, chat().currentIndex);
		GameRig.key(-4);
		assertEquals(0, chat().currentIndex);
		// On the server tab the popup has only Back, which returns to the city.
		GameRig.key(-6);
		Vector rows = (Vector) field(PopupMenu.getInstance(), "entries");
		assertEquals(1, rows.size());
		assertEquals(Strings.backLabel, ((MenuEntry) rows.elementAt(0)).caption);
		GameRig.key(-5);
		assertSame(CityScreen.getInstance(), GameHelper.currentScreen);
	}

	@Test
	public void replyAndCityStatusOpenOrSelectThePlayersTab() throws Exception {
		GameRig.Peer gina = new GameRig.Peer("gina");
		// gina's -21 adds a request tab, id -2, as the newest tab before the chat opens.
		gina.send(-21, w -> w.writeInt(me));
		GameRig.waitFor("the request", () -> chat().getChat(tabs() - 1).id == -2);
		openFromCity();
		// The right soft key on the request starts gina's tab with one "started" line; doing it
		// again from the request tab selects that tab and adds no line.
		GameRig.key(-7);
		ChatTab started = tab();
		assertEquals(gina.id, started.id);
		assertEquals(1, started.entries.size());
		assertEquals(Strings.chatStartedPrefix + "gina", started.entries.elementAt(0));
		GameRig.key(-3);
		GameRig.key(-7);
		assertSame(started, tab());
		assertEquals(1, started.entries.size());
		says("hana", "hi"); // gina's tab is no longer the newest
		GameRig.onGame(() -> {
			CityScreen.getInstance().onEnter();
			// openChatWithSelected finds gina's existing tab though hana's is now the newest.
			CityScreen.selectedPlayer = Prefs.findPlayer(gina.id);
			CityScreen.getInstance().openChatWithSelected();
			assertSame(chat(), GameHelper.currentScreen);
			assertSame(started, tab());
		});
	}
}
