package main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.GameServer;
import unnamed.CityScreen;
import unnamed.MenuScreen;
import unnamed.Prefs;

/** The start: the MIDlet logs in to the stand-in server and shows the city it sends. */
public class StartTest {
	@BeforeClass
	public static void startGame() throws Exception {
		GameRig.start();
	}

	@Test
	public void cityIsShownWithTheLocalPlayerPlacedByTheServer() {
		GameRig.onGame(() -> {
			assertSame(CityScreen.getInstance(), GameHelper.currentScreen);
			GameServer.Account account = GameRig.server.getAccount("player1");
			assertEquals(account.id, GameMidlet.currentPlayer.id);
			assertEquals(account.name, GameMidlet.currentPlayer.name);
			assertEquals(account.x, GameMidlet.currentPlayer.x);
			assertTrue(Prefs.entities.contains(GameMidlet.currentPlayer));
		});
	}

	@Test
	public void leftSoftKeyOpensThePlayerMenu() {
		GameRig.key(-6);
		GameRig.waitFor("the player menu", () -> GameHelper.currentScreen == MenuScreen.getInstance());
		GameRig.key(-7);
		GameRig.waitFor("the city again", () -> GameHelper.currentScreen == CityScreen.getInstance());
	}
}
