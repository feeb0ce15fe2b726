/*
 * Drives the city screen through the running game and a second connected player, bob, checking
 * what other players, chat, interactions, menus and server messages do to shared game state. Each
 * test starts from city(), which rejoins map 0 and resets both players, so a test does not depend
 * on what the one before left. Most changes to game state run in on(), which hands the block to
 * the game thread, and until() polls for the result. Server frames are built as bytes with data()
 * and pushed through the game's own dispatch by in(); frames the game sends to a peer are read
 * back with from() and said().
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.*;

import main.*;
import main.GameRig.Peer;

/** Other players in the city; bob is a second player on the stand-in server. */
public class CityPlayersTest {
	/**
	 * Its frames collection gathers what the game sends bob; city() empties it so each test reads
	 * only its own frames.
	 */
	static Peer bob;
	static Actor me;
	/**
	 * Set by count() to the last Effect it meets in Prefs.entities, whatever that effect's id;
	 * tests read it right after the call.
	 */
	static Effect effect;
	/**
	 * Zero boxed as a Byte, so data() writes a single byte and not a four-byte int.
	 */
	static final Byte B0 = 0;

	@BeforeClass
	public static void start() throws Exception {
		GameRig.start();
		bob = new Peer("bob");
		me = GameMidlet.currentPlayer;
	}

	/** The start map again as the server sends it (Lan, bob); me left of bob, bob selected. */
	@Before
	public void city() {
		GameRig.pause(100);
		bob.frames.clear();
		// mapId is set to -2 first so the wait below cannot pass on a 0 left from earlier; the
		// server's answer to joinMap has to set it.
		on(() -> { Prefs.mapId = -2; GameMidlet.state = 9; PacketSender.getInstance().joinMap(0, 0); });
		until(() -> Prefs.mapId == 0 && p(bob.id) != null);
		// Both players idle (kind 0), me at x 100 left of bob at 200, bob selected: act() and the
		// interactions test work out their target positions from this layout.
		on(() -> { me.kind = p(bob.id).kind = 0; me.x = 100; p(bob.id).x = 200; CityScreen.selectedPlayer = p(bob.id); });
		bob.expect(57); // the pose enterCity sent: bob has heard all of it
		bob.frames.clear();
	}

	static void on(Runnable r) {
		GameRig.onGame(r);
	}

	static void until(BooleanSupplier c) {
		GameRig.waitFor("the state", c);
	}

	static void key(int... keys) {
		for (int k : keys) GameRig.key(k);
	}

	/**
	 * Null once the player has left the map, which the tests wait for to see a departure.
	 */
	static Actor p(int id) {
		return Prefs.findPlayer(id);
	}

	/** ints, Shorts, Bytes, Strings (UTF), byte[]. */
	static byte[] data(Object... v) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		DataOutputStream w = new DataOutputStream(o);
		// Each value is written by its boxed type, so literals must be cast: 5 writes four bytes,
		// (short)5 two and (byte)5 one; anything else is cast to byte[] and copied raw, so another
		// type throws ClassCastException.
		for (Object x : v) {
			if (x instanceof Integer) w.writeInt((Integer)x);
			else if (x instanceof Short) w.writeShort((Short)x);
			else if (x instanceof Byte) w.writeByte((Byte)x);
			else if (x instanceof String) w.writeUTF((String)x);
			else w.write((byte[])x);
		}
		return o.toByteArray();
	}

	static Packet packet(int type, Object... v) throws IOException {
		return new Packet((byte)type, data(v));
	}

	/** A frame from the server through the real dispatch. */
	static void in(int type, Object... v) throws IOException {
		Packet p = packet(type, v);
		on(() -> GameController.getInstance().dispatch(p));
	}

	/** A player in readActor's layout at (x, 60); shorts in pairs go as one int. */
	static byte[] player(int id, int x) throws IOException {
		// For player(779, 80): int 779, UTF "P779", byte 0, then 80 << 16 | 60 = 5242940, which
		// writeInt sends as the shorts 80 and 60, then the shorts 0 and -1.
		return data(id, "P" + id, B0, x << 16 | 60, (short)0, (short)-1);
	}

	static Vector menu() throws Exception {
		// Reads the private entries vector by reflection, so the test sees the rows as the menu
		// screen holds them.
		java.lang.reflect.Field f = MenuScreen.class.getDeclaredField("entries");
		f.setAccessible(true);
		return (Vector)f.get(MenuScreen.getInstance());
	}

	/** Entities with this id; the last effect goes to effect. */
	static int count(int id) {
		int n = 0;
		for (Object o : Prefs.entities) {
			// A second entity with the same id makes the count 2, which is how a duplicate player
			// shows up.
			n += ((Entity)o).id == id ? 1 : 0;
			effect = o instanceof Effect ? (Effect)o : effect;
		}
		return n;
	}

	/** The next frame of this type the peer got from me, after my id. */
	static DataInputStream from(Peer peer, int type) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(peer.expect(type)));
		assertEquals(me.id, in.readInt());
		return in;
	}

	/** 55: the text; -92, -21: "name:text". */
	static String said(int type) throws IOException {
		DataInputStream in = from(bob, type);
		// Java evaluates the two readUTF calls left to right, so the name comes before the text.
		return type == 55 ? in.readUTF() : in.readUTF() + ":" + in.readUTF();
	}

	@Test
	public void enterCity() throws Exception {
		on(() -> assertEquals(1, count(me.id))); // the server's 50 lists me too
		// map 0, index 0, x, y; me, 777 and an effect of 777; no objects, no links
		in(50, 0, 60 << 16 | 3, B0, player(me.id, 50), B0, player(777, 80), (byte)5, (byte)1, (short)30, 9, 777, 90 << 16 | 90, -1);
		on(() -> { assertEquals(1, count(me.id)); assertEquals(1, count(777)); assertEquals(777, effect.owner); });
		in(113, B0, (short)2, B0, player(me.id, 50), B0, player(778, 80), -1);
		on(() -> { assertEquals(58, Prefs.mapId); assertEquals(1, count(me.id)); assertEquals(1, count(778)); });
		// The test has moved the game to map 58, so city() runs again to return to the start map
		// before travelling.
		city();
		// From the world map, yes to "go to Lan?"; she is not online: the server answers index -1.
		on(() -> Navigator.getInstance().navigate(8));
		PacketSender.getInstance().requestTravel(0, 1000);
		until(() -> GameHelper.activeDialog != null);
		key(-7);
		// The wait needs both the dialog and state 11, so it cannot pass on the first dialog while
		// it is still open.
		until(() -> GameHelper.activeDialog != null && GameMidlet.state == 11);
		key(-7);
		on(() -> { assertNull(GameHelper.activeDialog); assertEquals(8, GameMidlet.state); assertSame(MapScreen.instance, GameHelper.currentScreen); });
	}

	@Test
	public void othersComeMoveActSpeakAndGo() throws Exception {
		// A player who has just joined is flagged needsPlacement; the wait checks this before cu's
		// position frame arrives.
		Peer cu = new Peer("cu");
		until(() -> p(cu.id) != null && p(cu.id).needsPlacement);
		cu.send(54, w -> w.write(data(200 << 16 | 150, (byte)2, (short)3)));
		cu.send(57, w -> w.writeByte(3));
		cu.send(55, w -> w.writeUTF("chao"));
		// One wait covers all three frames because they can be handled in separate game frames;
		// the chat log line reads "name: text".
		until(() -> p(cu.id).x == 200 && p(cu.id).kind == 3 && p(cu.id).bubble != null && ChatScreen.getInstance().getChat(0).entries.contains("cu: chao"));
		// Cleared so that from() below reads only the frames my pose and my animation produce.
		cu.frames.clear();
		on(() -> { CityScreen.setPose((byte)4); CityScreen.setAnimation(2); });
		assertEquals(4, from(cu, 57).readByte());
		// setAnimation(2) goes out as a second 57 frame that carries 102.
		assertEquals(102, from(cu, 57).readByte());
		cu.send(82, w -> {});
		until(() -> TimedSequenceScreen.findAction(cu.id) != null);
		cu.close();
		// Closing cu's connection has to remove both the player and its action.
		until(() -> p(cu.id) == null && TimedSequenceScreen.findAction(cu.id) == null);
	}

	@Test
	public void ownEchoIgnoredTrailQueuedBubbleRules() throws Exception {
		Packet echo = packet(54, me.id, 300 << 16 | 300, B0, (short)0), join = packet(51, player(779, 80));
		// a (byte 2) and b (byte 0) both move 779; the asserts expect a to set x at once and b to
		// be added to the trail.
		Packet a = packet(54, 779, 10 << 16 | 20, (byte)2, (short)1), b = packet(54, 779, 30 << 16 | 40, B0, (short)1);
		on(() -> {
			// All four frames are dispatched in one game-thread block, so no frame moves anyone
			// between them.
			for (Packet q : new Packet[] {echo, join, a, b}) GameController.getInstance().dispatch(q);
			// My own echo is ignored: x stays at the 100 that city() set.
			assertEquals(100, me.x);
			assertEquals(10, p(779).x);
			assertEquals(40, ((Point)p(779).trail.lastElement()).y);
		});
		// 779 speaks on maps 24, 53 and 0; each loop pass captures its own map, which is
		// effectively final.
		for (int map : new int[] {24, 53, 0}) {
			on(() -> Prefs.mapId = map);
			in(55, 779, "m" + map);
		}
		in(51, player(2000000001, 90));
		in(55, 2000000001, "npc");
		on(() -> {
			String lines = ChatScreen.getInstance().getChat(0).entries.toString();
			// Only m0 reaches the chat log; the lines sent on maps 24 and 53, and the one from id
			// 2000000001, do not.
			assertTrue(lines.contains("P779: m0") && !lines.contains("m24") && !lines.contains("m53") && !lines.contains("npc"));
			assertEquals("m0", p(779).bubble.lines[0]);
			assertEquals(1, p(2000000001).bubble.style - p(779).bubble.style);
		});
	}

	@Test
	public void chatRules() throws Exception {
		key('#', 'h', 'i', -6);
		assertEquals("hi", said(55));
		CityScreen city = CityScreen.instance;
		// All the sends share one block, so their frames leave in this order and said() below
		// reads them back in the same order.
		on(() -> {
			// A blank line, and "dmw a" with no player selected, send nothing: bob's queue is
			// empty after the four expected frames.
			city.sendChat(" ");
			CityScreen.selectedPlayer = null;
			city.sendChat("dmw a");
			CityScreen.selectedPlayer = p(bob.id);
			city.sendChat("ptw b");
			// With a player selected, "x dmw c" goes out as a -92 frame that starts with my name.
			city.sendChat("x dmw c");
			// With a two-line bubble on bob, the next "ptw d" goes as -92 with those lines
			// appended: "ptw d ( l1 l2).".
			p(bob.id).bubble = new ChatBubble(9, "", B0);
			p(bob.id).bubble.lines = new String[] {"l1", "l2"};
			city.sendChat("ptw d");
			// In state 10, "e" goes out again as a plain 55.
			GameMidlet.state = 10;
			city.sendChat("e");
		});
		assertEquals("ptw b", said(55));
		assertEquals("player1:x dmw c", said(-92));
		assertEquals("player1:ptw d ( l1 l2).", said(-92));
		assertEquals("e", said(55));
		assertTrue(bob.frames.isEmpty());
	}

	/** Both idle, me at x, then r; waits for the kinds the server's answer gives us. */
	static void act(int x, Runnable r, int mine, int his) {
		// The reset and the action run in one block, so no frame runs between them; x decides
		// which side of bob me starts from.
		on(() -> { me.kind = p(bob.id).kind = 0; me.x = x; r.run(); });
		until(() -> me.kind == mine && p(bob.id).kind == his);
	}

	@Test
	public void interactions() throws Exception {
		act(100, () -> CityScreen.sendAction(0), -3, -3);
		// 185 here and 215 below sit 15 either side of bob's x of 200, on the side me comes from
		// (x 100, then x 300).
		assertEquals(185, from(bob, 54).readShort());
		act(300, () -> CityScreen.sendAction(102), 12, 12);
		on(() -> assertEquals(215, me.targetX));
		act(100, CityScreen::openCityInfo, -2, -2);
		// A challenge gives kind 11 to both and a target of 180, 20 left of bob.
		act(100, CityScreen::challengePlayer, 11, 11);
		on(() -> assertEquals(180, me.targetX));
		// An empty action only returns both players to kind 0 before bob's own 59 request puts
		// both at -3.
		act(100, () -> {}, 0, 0);
		bob.send(59, w -> w.write(data(me.id, (short)0)));
		until(() -> me.kind == -3 && p(bob.id).kind == -3);
		on(() -> { me.currencies[0] = 0; me.currencies[2] = 7; });
		act(100, () -> { CityScreen.confirmPurchase(8); key(-6); }, 9, 8);
		act(100, () -> { CityScreen.confirmPurchase(10); key(-6); }, 9, 8);
		// After the two purchases, currency 0 reads 1000 and the 7 in currency 2 is spent down to
		// 0.
		on(() -> { assertEquals(1000, me.currencies[0]); assertEquals(0, me.currencies[2]); });
		in(59, me.id, bob.id, (short)-1, "no");
		// A 59 with -1 and "no" opens a dialog; the friend request then goes out as -21 and starts
		// with my name twice.
		on(() -> { assertNotNull(GameHelper.activeDialog); CityScreen.sendFriendRequest(); });
		assertTrue(said(-21).startsWith("player1:player1"));
	}

	@Test
	public void menus() throws Exception {
		// Frame 107 lists two players: id 5 "An" with byte 0, and id 6 "Ba" with byte 1.
		in(107, (byte)2, 5, "An", B0, 6, "Ba", (byte)1);
		on(() -> CityScreen.instance.onEnter());
		assertTrue(menu().elementAt(1) instanceof InviteEntry);
		key(-6);
		Vector e = menu();
		assertEquals(Strings.infoLabel, ((MenuEntry)e.firstElement()).caption);
		assertTrue(e.elementAt(e.size() - 2) instanceof PlayerEntry && e.lastElement() instanceof GuestEntry);
		// Lan's row: the list closes and her info (97 with her id, 1000) opens.
		for (int i = 0; i < e.size() - 2; ++i) key(-2);
		key(-6);
		until(() -> GameHelper.currentScreen == MessageLog.getInstance() && MessageLog.getInstance().lists.length == 3);
		key(-7);
	}

	@Test
	public void walkersConfirmValues() throws Exception {
		in(51, player(779, 90));
		in(51, player(780, 90));
		on(() -> { p(1000).kind = 2; p(bob.id).kind = 13; p(779).kind = 2; });
		int[] ids = {1000, bob.id, 779, 780};
		String flags = "";
		for (int i = 0; i < 4; ++i) {
			// Frame 87 goes to each id in turn, with the bytes 3, 2, 1 and 0.
			in(87, ids[i], (byte)(3 - i));
		}
		for (Object o : CityScreen.walkers) {
			flags += ((Walker)o).actor.id + ":" + ((Walker)o).leaving + ((Walker)o).fading + ((Walker)o).fadeMode + " ";
		}
		// 1000 leaves and fades in mode 2, bob leaves without fading, 779 neither leaves nor
		// fades, and 780's frame with byte 0 adds no walker.
		assertEquals("1000:truetrue2 " + bob.id + ":truefalse0 779:falsefalse0 ", flags);
		// The leaving walkers remove their players and then themselves, while 779 stays.
		until(() -> p(1000) == null && p(bob.id) == null && CityScreen.walkers.isEmpty() && p(779) != null);
	}

	@Test
	public void otherMessages() throws Exception {
		in(-69);
		on(() -> assertTrue(GameHelper.currentScreen instanceof WelcomeScreen));
		key(-5);
		// 5 << 8 | 6 = 1286 puts 5 in the high byte and 6 in the low one; Gestures holds them as
		// the points {5, 6}.
		in(60, (byte)2, (short)(5 << 8 | 6));
		in(92, (byte)1, (short)7);
		on(() -> {
			assertSame(CityScreen.instance, GameHelper.currentScreen);
			assertArrayEquals(new int[] {5, 6}, Gestures.getInstance().points);
			assertTrue(CityScreen.messagePending && GameMidlet.game.turnDelay == 7);
			(FriendListScreen.friends = new Vector()).addElement(new Actor());
		});
		// Frame 92 with 0 clears messagePending, which is checked further down.
		in(92, B0);
		for (int id : new int[] {1000, 0, 43}) {
			in(88, id, 0, 0);
			// 88 for ids 1000 and 0 opens the message log but 43 does not; onEnter brings the city
			// back before the next round.
			on(() -> { assertEquals(id != 43, GameHelper.currentScreen == MessageLog.instance); CityScreen.instance.onEnter(); });
		}
		in(108, (byte)1, me.id, (short)30, 9, 100 << 16 | 110);
		// count(0) is called only to set effect to the last Effect in the list, which is then
		// selected and removed by the key below.
		on(() -> { count(0); assertEquals(me.id, effect.owner); Prefs.selected = effect; });
		key(-6);
		until(() -> !Prefs.entities.contains(effect));
		in(110, (byte)4);
		// 10 << 16 | 20 is the point (10, 20), which becomes the first point of my route.
		in(111, me.id, (short)1, 10 << 16 | 20);
		in(106, bob.id, (short)4);
		on(() -> {
			assertFalse(CityScreen.messagePending);
			assertEquals(4, ((EffectEvent)Prefs.effectQueue.lastElement()).type);
			assertEquals(20, ((Point)me.route.elementAt(0)).y);
			assertEquals(4, p(bob.id).rank);
			p(bob.id).happiness = 9;
			// bob's happiness is set to 9 so the wait below can see refreshPlayer bring it back to
			// 0.
			ScreenManager.getInstance().refreshPlayer(bob.id);
		});
		until(() -> p(bob.id).happiness == 0);
	}
}
