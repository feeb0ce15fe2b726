package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.GameHelper;
import main.GameMidlet;
import main.GameRig;
import stubs.GameServer;

/** A new account of hero type 0. Free: hats 1/2, faces 3/5, bottoms 6/7 (side 1/2), top 4, body 0; hat 24, face 25, bottom 26 fit both. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoadoutTest {
	@BeforeClass
	public static void startNewAccount() throws Exception {
		// The stand-in gives a new account no hero type: the login opens the character creation.
		GameRig.server = new GameServer(0);
		GameRig.launch("newcomer", false);
		GameRig.waitFor("the loadout", () -> GameHelper.currentScreen == LoadoutScreen.getInstance());
	}

	/**
	 * Worn part ids in order, then the side, read on the game thread so the avatar is not changing
	 * meanwhile.
	 */
	static String preview() {
		StringBuffer b = new StringBuffer();
		GameRig.onGame(() -> {
			for (int i = 0; i < GameMidlet.avatar.parts.size(); ++i) {
				b.append(((Part)GameMidlet.avatar.parts.elementAt(i)).id).append(' ');
			}
			b.append("side ").append(GameMidlet.avatar.heroType);
		});
		return b.toString();
	}

	@Test
	public void a_onlyFreeCardsOfTheSideOrOfSideZero() {
		assertEquals(Strings.softKeyLabel, LoadoutScreen.getInstance().leftCommand.caption);
		GameRig.key(-3);
		// Side 2's free cards: hat 2, face 5, top 4, bottom 7, body 0.
		assertEquals("2 5 4 7 0 side 2", preview());
		// outfit row, second choice: the second free hat, face and bottom
		GameRig.key(-2);
		GameRig.key(-4);
		// Only hat, face and bottom change; top 4 and body 0 have one free card for this side.
		assertEquals("24 25 4 26 0 side 2", preview());
	}

	@Test
	public void b_cursorRowAndSideWrap() {
		// Starts where a left off, on the outfit row's second choice; with two choices either
		// arrow wraps between them.
		GameRig.key(-4);
		assertEquals("2 5 4 7 0 side 2", preview());
		GameRig.key(-3);
		assertEquals("24 25 4 26 0 side 2", preview());
		GameRig.key(-2);
		assertEquals(0, LoadoutScreen.getInstance().selection);
		GameRig.key(-1);
		assertEquals(1, LoadoutScreen.getInstance().selection);
		GameRig.key(-1);
		// side row: a move flips the side and starts from the first cards
		GameRig.key(-4);
		assertEquals("1 3 4 6 0 side 1", preview());
		GameRig.key(-4);
		GameRig.key(-2);
		GameRig.key(-4);
		assertEquals("24 25 4 26 0 side 2", preview());
	}

	@Test
	public void c_firstOptionCreatesTheCharacter() {
		GameRig.key(-6);
		assertNotNull(GameHelper.activeMenu);
		GameRig.key(-5);
		// A new account's first city: the welcome over it, any key goes on to the city
		GameRig.waitFor("the welcome, the player with its side", () -> GameHelper.currentScreen instanceof WelcomeScreen && GameMidlet.currentPlayer.heroType == 2);
		GameRig.key(-5);
		GameRig.waitFor("the city", () -> GameHelper.currentScreen == CityScreen.getInstance());
		GameServer.Account account = GameRig.server.getAccount("newcomer");
		assertEquals(2, account.heroType);
		// The five chosen parts, then 16, which the server adds to every created character.
		assertEquals("[24, 25, 4, 26, 0, 16]", account.items.toString());
		assertTrue(GameHelper.optionFlag);
	}

	@Test
	public void d_lanAsksTheNewAccountToBeFriends() throws Exception {
		// The menu's inbox: the chat opens on its newest tab, Lan's request; fire accepts (-19)
		GameRig.key(-6);
		ChatTest.pick(Strings.inboxLabel);
		GameRig.waitFor("Lan's request", () -> GameHelper.currentScreen == ChatScreen.getInstance());
		assertEquals("Lan muốn kết bạn với bạn.", ChatScreen.getInstance().getChat(ChatScreen.getInstance().currentIndex).entries.elementAt(0));
		GameRig.key(-5);
		// 1000 is Lan's id; fire answers the request, so the friend is added on the server.
		GameRig.waitFor("friends", () -> GameRig.server.getAccount("newcomer").friends.contains(1000));
	}
}
