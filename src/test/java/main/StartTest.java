package main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.GameServer;
import unnamed.Camera;
import unnamed.CityScreen;
import unnamed.MenuScreen;
import unnamed.Prefs;

/** The start: the MIDlet logs in to the stand-in server and shows the city it sends. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@BeforeClass
	public static void startGame() throws Exception {
		GameRig.start();
	}

	@Test
	public void a_cityIsShownWithTheLocalPlayerPlacedByTheServer() {
		GameRig.onGame(() -> {
			// Runs inside the game lock, so no frame changes the player between asserts.
			assertSame(CityScreen.getInstance(), GameHelper.currentScreen);
			GameServer.Account account = GameRig.server.getAccount("player1");
			assertEquals(account.id, GameMidlet.currentPlayer.id);
			assertEquals(account.name, GameMidlet.currentPlayer.name);
			assertEquals(account.x, GameMidlet.currentPlayer.x);
			assertTrue(Prefs.entities.contains(GameMidlet.currentPlayer));
		});
	}

	@Test
	public void c_arrowsWalkFireSelectsAndTapsSelectOrWalk() {
		GameServer.Account account = GameRig.server.getAccount("player1");
		int x = account.x;
		GameRig.key(-4);
		// The server's account moving one tile shows the step was sent, not only drawn.
		GameRig.waitFor("a step right, told to the server", () -> account.x == x + Prefs.tileSize);
		GameRig.key(-5);
		GameRig.waitFor("Lan selected", () -> CityScreen.selectedPlayer != null && CityScreen.selectedPlayer.id == 1000);
		// A tap on Lan's feet selects her; a tap on open ground drops her and walks there.
		GameRig.onGame(() -> {
			// Selection and camera offset are cleared, so world taps land on fixed map positions.
			Prefs.selected = CityScreen.selectedPlayer = null;
			Camera.getInstance().offsetX = Camera.getInstance().offsetY = 0;
			GameHelper.world.tap(150, 150);
			assertEquals(1000, CityScreen.selectedPlayer.id);
			GameHelper.world.tap(60, 40);
			assertNull(Prefs.selected);
		});
		// With the camera at 0 the tap point (60, 40) is also the map point the server must
		// record.
		GameRig.waitFor("the walk to the tapped spot", () -> account.x == 60 && account.y == 40);
	}

	@Test
	public void b_leftSoftKeyOpensThePlayerMenu() {
		GameRig.key(-6);
		GameRig.waitFor("the player menu", () -> GameHelper.currentScreen == MenuScreen.getInstance());
		// The right soft key closes the menu.
		GameRig.key(-7);
		GameRig.waitFor("the city again", () -> GameHelper.currentScreen == CityScreen.getInstance());
	}
}
