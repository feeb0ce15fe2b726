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

/** What the stand-in sends to start jobs of the client, on the keypad device. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerTest {
	static GameServer.Account me;

	@BeforeClass
	public static void start() throws Exception {
		GameRig.start("shopper", true);
		me = GameRig.server.getAccount("shopper");
	}

	static boolean listed(int id) {
		for (int i = 0; i < CityScreen.playerList.size(); ++i) {
			if (((PlayerInfo) CityScreen.playerList.elementAt(i)).id == id) {
				return true;
			}
		}
		return false;
	}

	static void keys(int code, int times) {
		for (int i = 0; i < times; ++i) {
			GameRig.key(code);
		}
	}

	@Test
	public void a_playersListFollowsArrivalsAndLeaves() throws Exception {
		GameRig.Peer bob = new GameRig.Peer("bob");
		// 1000 is Lan, whom the server keeps on the start map; both must be listed, not just bob.
		GameRig.waitFor("bob in the list", () -> listed(bob.id) && listed(1000));
		// Closing bob's connection makes the server tell the map he left and send the list again.
		bob.close();
		GameRig.waitFor("bob gone from it", () -> !listed(bob.id) && listed(1000));
	}

	@Test
	public void b_worldMapCityLeadsToTheExchange() throws Exception {
		// The player menu's last row opens the world map; Đà Nẵng is 9 rows down, 4 right
		GameRig.key(-6);
		FarmTest.choose(PopupMenu.getInstance(), Strings.listLabel);
		GameRig.waitFor("the world map", () -> GameHelper.currentScreen == MapScreen.instance);
		keys(-2, 9);
		keys(-4, 4);
		GameRig.key(-5);
		GameRig.waitFor("the exchange", () -> GameHelper.currentScreen == TopUpScreen.getInstance() && !TopUpTest.loading());
		// The server sends city 822 to map 25 rather than to a numbered city map.
		assertEquals(25, Prefs.mapId);
		assertEquals(1, TopUpTest.get(TopUpScreen.getInstance(), "mode"));
	}

	@Test
	public void c_shopkeeperSellsHerCategory() throws Exception {
		// b left the player on map 25.
		GameRig.onGame(() -> PacketSender.getInstance().joinMap(0, 0)); // back on the start map
		// 2000000001 is the shopkeeper's id; the loading must also end before keys are pressed.
		GameRig.waitFor("the shopkeeper", () -> Prefs.mapId == 0 && Prefs.findPlayer(2000000001) != null && !TopUpTest.loading());
		Actor p = GameMidlet.currentPlayer;
		keys(-4, 4); // next to her, then fire selects her and the right soft key is the action
		// Fire is pressed only once the walk ends, so it selects her instead of stopping the walk.
		GameRig.waitFor("the walk", () -> p.x == p.targetX);
		GameRig.key(-5);
		GameRig.waitFor("her action", () -> CityScreen.getInstance().rightCommand != null && CityScreen.selectedPlayer.id == 2000000001);
		GameRig.key(-7); // 97: her prompt (98)
		GameRig.waitFor("the prompt", () -> GameHelper.activeMenu != null);
		GameRig.key(-5); // "Xem hàng": her category (99), the woollen hat for 5 gold, glasses for 400 coins
		GameRig.waitFor("the goods", () -> GameHelper.currentScreen == MessageLog.getInstance());
		assertEquals(2, MessageLog.getInstance().lists[0].size());
		GameRig.key(-5);
		FarmTest.choose(PopupMenu.getInstance(), GameHelper.formatPrice(-1, 5, true));
		GameRig.waitFor("refused", () -> TopUpTest.popup() != null);
		// A new account has no gold, so the 5 gold hat is refused.
		assertEquals("Bạn không đủ vàng để mua.", TopUpTest.popup());
		GameRig.key(-6);
		GameRig.key(-4); // the glasses
		GameRig.key(-5);
		FarmTest.choose(PopupMenu.getInstance(), GameHelper.formatPrice(400, -1, true));
		GameRig.key(-6); // the detail screen's Buy
		// 1000 coins minus the 400 for the glasses leaves 600, on both the server and the client.
		GameRig.waitFor("bought and worn", () -> me.coins == 600 && p.currencies[0] == 600 && Registry.find(20, p.items).itemId == 11);
		// The glasses (11) took the place of the starter face (3) in [0, 1, 3, 4, 6, 16].
		assertEquals("[0, 1, 11, 4, 6, 16]", me.items.toString());
	}
}
