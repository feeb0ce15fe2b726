/*
 * Plays fishing at the pond in a running game: tapping water walks there and opens
 * TimedSequenceScreen, casting attaches a Rope for each fishing player, a bite frame asks for a
 * key sequence, and a catch or a miss ends the round. Tests run in name order and share state: the
 * first one sets fishing and casts, and each later test expects the rope or screen the one before
 * it left. Server frames are built with packet() and dispatched on the game thread by frame().
 * Private fields are read by reflection with field(), and pixels() renders paint calls so drawing
 * can be checked.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.GameHelper;
import main.GameMidlet;
import main.GameRig;

/** Fishing at the pond by the start point. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FishingTest {
	static Actor me;
	/**
	 * The fishing screen, set in the first test and used by all the later ones.
	 */
	static TimedSequenceScreen fishing;
	static Camera camera;

	@BeforeClass
	public static void start() throws Exception {
		GameRig.start();
		me = GameMidlet.currentPlayer;
		camera = Camera.getInstance();
	}

	static Rope rope(int id) {
		// Null once the player's rope is dropped, which the tests wait for.
		return TimedSequenceScreen.findAction(id);
	}

	/** A private field (null when there is none). */
	static Object field(Object o, String name) {
		try {
			// Only fields declared by the object's own class are seen; a missing field or any
			// reflection failure gives null, the same as a null value.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			return null;
		}
	}

	static Object field(String name) {
		return field(fishing, name);
	}

	static boolean floating(String name, Object value) {
		for (Object o : GameHelper.entities) {
			Object v = field(o, name);
			// A null value matches any entity whose field is set; otherwise the field has to equal
			// value.
			if (v != null && (value == null || value.equals(v))) {
				return true;
			}
		}
		return false;
	}

	static Packet packet(int type, GameRig.Peer.Body body) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		body.write(new DataOutputStream(b));
		return new Packet((byte) type, b.toByteArray());
	}

	/** A frame from the server, dispatched between two frames as the game does. */
	static void frame(Packet p) {
		GameRig.onGame(() -> GameController.getInstance().dispatch(p));
	}

	/** A bite (91): two key images, `limit` ms per key. */
	static Packet bite(int limit) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 blank RGB image encoded as PNG; both keys carry the same bytes.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		return packet(91, w -> {
			// Layout: my id, short 19, the limit per key, a key count of 2, then each image as a
			// short length followed by its bytes.
			w.writeInt(me.id);
			w.writeShort(19);
			w.writeShort(limit);
			w.writeByte(2);
			for (int i = 0; i < 2; ++i) {
				w.writeShort(png.size());
				w.write(png.toByteArray());
			}
		});
	}

	/** Taps map point (110, 154), water (tile 4, 6) with grass to its right, and waits for the walk. */
	static void tapWater() {
		tapWater(110);
	}

	/** As tapWater(), at map x. */
	static void tapWater(int x) {
		int[] at = new int[2];
		GameRig.onGame(() -> {
			// Map to screen is the map point minus the camera offset, read on the game thread: x
			// 110 with offsetX 40 taps screen x 70.
			at[0] = x - camera.offsetX;
			at[1] = 154 - camera.offsetY;
		});
		GameRig.tap(at[0], at[1]);
		GameRig.waitFor("the walk there", () -> me.x == x && me.y == 154);
	}

	/** RGB after paint(g) on white. */
	static int[] pixels(java.util.function.Consumer<javax.microedition.lcdui.Graphics> paint) {
		int w = GameHelper.screenWidth, h = GameHelper.screenHeight;
		Image image = Image.createImage(w, h);
		paint.accept(image.getGraphics());
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		// The mask drops alpha so that colours compare as plain RGB, with white as 0xFFFFFF.
		return java.util.Arrays.stream(rgb).map(c -> c & 0xFFFFFF).toArray();
	}

	@Test
	public void a_tapOnWaterWalksThereAndTheCastAttachesRopes() throws Exception {
		tapWater();
		fishing = TimedSequenceScreen.getInstance();
		assertSame(fishing, GameHelper.currentScreen);
		assertEquals(Chapter.defaultDirection, me.homeSlot);
		GameRig.key(-6);
		// Casting creates my own rope, owned by me and launching (launchTimer at 0 or more).
		GameRig.waitFor("the own rope", () -> rope(me.id) != null && rope(me.id).owner == me && rope(me.id).launchTimer >= 0);
		assertNull(fishing.leftCommand);

		GameRig.Peer peer = new GameRig.Peer("player2");
		GameRig.waitFor("player2", () -> Prefs.findPlayer(peer.id) != null);
		// Not in a rope pose: the rope waits for one; in pose 2 it is attached at once.
		peer.send(82, w -> {});
		GameRig.waitFor("waiting", () -> rope(peer.id) != null && rope(peer.id).pendingReset);
		peer.send(57, w -> w.writeByte(13));
		GameRig.waitFor("re-attached", () -> !rope(peer.id).pendingReset && rope(peer.id).launchTimer >= 0);
		// 85 drops player2's rope.
		peer.send(85, w -> {});
		GameRig.waitFor("dropped", () -> rope(peer.id) == null);
		peer.send(57, w -> w.writeByte(2));
		peer.send(82, w -> {});
		GameRig.waitFor("at once", () -> rope(peer.id) != null && !rope(peer.id).pendingReset && rope(peer.id).launchTimer >= 0);
		// Closing player2's connection removes its rope too.
		peer.close();
		GameRig.waitFor("player2 gone", () -> rope(peer.id) == null);
	}

	@Test
	public void b_theRopeFallsRestsMirroredAndIsDrawnInTheCameraOnly() {
		// At rest means grounded is 1 and the launch timer is back at -1.
		GameRig.waitFor("at rest", () -> rope(me.id).grounded == 1 && rope(me.id).launchTimer == -1);
		GameRig.onGame(() -> {
			Rope r = rope(me.id);
			// Facing 2: drawn mirrored about the player.
			assertEquals(2 * me.x - r.points[r.segmentCount - 1].x, r.drawPoints[r.segmentCount - 1].x);
			int[] shown = pixels(g -> {
				// Translating by the camera offset draws in map space, as the screen does; 8685448
				// is the colour the line is expected to have.
				g.translate(-camera.offsetX, -camera.offsetY);
				r.paint(g);
			});
			assertTrue(java.util.Arrays.stream(shown).anyMatch(c -> c == 8685448)); // the line
			// Moved 400 away, the camera no longer covers the rope and nothing is drawn; the
			// offset is restored in the same block.
			camera.offsetX += 400;
			int[] away = pixels(g -> r.paint(g));
			camera.offsetX -= 400;
			assertTrue(java.util.Arrays.stream(away).allMatch(c -> c == 0xFFFFFF));
		});
	}

	@Test
	public void c_aBiteShowsTheKeysTheArrowsAreSentAndTheCatchRises() throws Exception {
		GameRig.waitFor("the bite", () -> rope(me.id).launched);
		// The keys the server expects for this bite; the screen has to hold one image for each of
		// them.
		byte[] keys = GameRig.server.getExpectedKeys("player1");
		short fish = (short) rope(me.id).heldItemId;
		assertEquals(keys.length, ((Image[]) field("frames")).length);
		// The first key's image over the float, framed green once 50 ms passed without a key.
		GameRig.pause(100);
		// The index is row times screenWidth plus column, taken at map point (targetX - 1, targetY
		// + 10) shifted by the camera.
		GameRig.onGame(() -> assertEquals(1423411, pixels(g -> fishing.paint(g))[((Integer) field("targetY") + 10
				- camera.offsetY) * GameHelper.screenWidth + (Integer) field("targetX") - 1 - camera.offsetX]));
		for (byte k : keys) {
			GameRig.key(new int[] {0, -3, -1, -4, -2}[k]); // 1 left, 2 up, 3 right, 4 down
		}

		// The rope goes once the catch is judged: the keys entered match, the fish is in the bag
		// and a floating image is shown.
		GameRig.waitFor("the catch", () -> rope(me.id) == null);
		assertArrayEquals(keys, (byte[]) field("inputSequence"));
		assertTrue(GameRig.server.getAccount("player1").bag.contains(Short.valueOf(fish)));
		assertTrue(floating("image", null));
		assertEquals(Strings.idleMenuLabel, fishing.leftCommand.caption);
	}

	@Test
	public void d_noKeyInTimeCountsAsZeroAndALimitOfMinusOneRecordsAtOnce() throws Exception {
		GameRig.key(-6);
		GameRig.waitFor("at rest", () -> rope(me.id) != null && rope(me.id).grounded == 1);
		// With 150 ms per key and no key pressed, both entries time out and are recorded as 0.
		frame(bite(150));
		GameRig.waitFor("the miss", () -> Strings.activeMenuLabel.equals(fishing.rightCommand.caption));
		assertArrayEquals(new byte[2], (byte[]) field("inputSequence"));
		assertTrue(floating("text", Strings.sequenceFailText));

		GameRig.waitFor("at rest again", () -> rope(me.id).grounded == 1 && !rope(me.id).launched);
		Packet untimed = bite(-1);
		GameRig.onGame(() -> {
			// Dispatch and check share one game-thread block, so the count of 1 is read before any
			// frame runs: with a limit of -1 the first entry is recorded at dispatch.
			GameController.getInstance().dispatch(untimed);
			assertEquals(1, field("inputCount")); // the first at once
		});
		// The second entry follows in later frames, after which the rope launches again.
		GameRig.waitFor("the rest, sent, judged", () -> field("inputCount").equals(2) && rope(me.id).launchTimer >= 0);
	}

	@Test
	public void e_refreshDropsTheRopeAndEndLeavesTheWater() {
		assertEquals(Strings.activeMenuLabel, fishing.rightCommand.caption);
		GameRig.key(-7);
		// Key -7 drops the rope, and the right command then shows the wait label.
		GameRig.waitFor("dropped", () -> rope(me.id) == null && Strings.waitMenuLabel.equals(fishing.rightCommand.caption));
		GameRig.key(-6); // cast again from the pose the last round left (2 or 13)
		GameRig.waitFor("the rope again", () -> rope(me.id) != null && rope(me.id).launchTimer >= 0);
		GameRig.key(-7);
		GameRig.waitFor("the city", () -> GameHelper.currentScreen == CityScreen.getInstance());
		// Leaving puts me 18 to the right of and 10 above the tap point (110, 154).
		assertEquals(110 + 18, me.x);
		assertEquals(154 - 10, me.y);
		assertEquals(0, me.kind);
		assertEquals(-1, me.home); // later walks keep their own facing
	}

	@Test
	public void f_aRefusedSpotShowsTheMessageWhoseOkEnds() throws Exception {
		tapWater();
		// Frame 86 with false and a text refuses the spot.
		frame(packet(86, w -> { w.writeBoolean(false); w.writeUTF("no bait"); }));
		assertTrue(GameHelper.activeDialog instanceof MessagePopup);
		GameRig.key(-7);
		GameRig.waitFor("the city", () -> GameHelper.currentScreen == CityScreen.getInstance());
	}

	@Test
	public void g_theFacingChosenByTheTapHoldsAfterTheWalk() {
		// Tile (3, 6) has water to its right: face right, though the walk from x 128 goes left.
		tapWater(86);
		assertEquals(0, me.homeSlot);
	}
}
