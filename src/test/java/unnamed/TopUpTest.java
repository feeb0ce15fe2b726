package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.GameHelper;
import main.GameRig;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import stubs.GameServer;

/** The top-up screen against the stand-in billing side, which answers unpaid unless told. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TopUpTest {
	static final TopUpScreen screen = TopUpScreen.getInstance();
	/** The MIDlet's platform requests, kept here instead of opening anything. */
	static final Vector requests = new Vector();

	@BeforeClass
	public static void startGame() throws Exception {
		GameRig.start();
		// Taken after the game starts so the emulator to wrap exists; every call but
		// platformRequest goes on to it.
		final MicroEmulator real = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(real.getClass().getClassLoader(),
				new Class[] { MicroEmulator.class }, (p, m, a) -> {
					if (m.getName().equals("platformRequest")) {
						requests.addElement(a[0]);
						// Recorded and answered false, so no page is opened.
						return Boolean.FALSE;
					}
					return m.invoke(real, a);
				}));
	}

	static Object get(Object o, String name) {
		try {
			// Takes a Class for static fields; its field is then read with o ignored.
			Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			// Unchecked so helpers can be used inside the lambdas without a throws clause.
			throw new RuntimeException(e);
		}
	}

	static int num(String name) {
		return ((Integer) get(screen, name)).intValue();
	}

	static boolean loading() {
		return ((Boolean) get(GameHelper.class, "loading")).booleanValue();
	}

	static String popup() {
		return GameHelper.activeDialog == null ? null : String.join(" ", (String[]) get(GameHelper.activeDialog, "lines"));
	}

	/** From the city: the player menu, its top-up entry, until the list is shown. */
	static void open() {
		GameRig.key(-6);
		GameRig.waitFor("the menu", () -> GameHelper.currentScreen == MenuScreen.getInstance());
		// Steps down to the top-up entry, stopping at 9 so a menu without it cannot loop forever;
		// the caption is compared by reference.
		while (MenuScreen.getInstance().selectedIndex < 9 && ((MenuEntry) ((Vector) get(MenuScreen.getInstance(), "entries"))
				.elementAt(MenuScreen.getInstance().selectedIndex)).caption != Strings.topUpTitles[0]) {
			GameRig.key(-2);
		}
		GameRig.key(-6);
		GameRig.waitFor("the top-up list", () -> GameHelper.currentScreen == screen && !loading());
	}

	/** The screen's RGB as painted now. */
	static int[] shot() {
		int w = GameHelper.screenWidth, h = GameHelper.screenHeight;
		int[] px = new int[w * h];
		GameRig.onGame(() -> {
			Image image = Image.createImage(w, h);
			screen.paint(image.getGraphics());
			image.getRGB(px, 0, w, 0, 0, w, h);
		});
		// Drops the alpha byte so pixels compare as plain RGB.
		return java.util.Arrays.stream(px).map(c -> c & 0xFFFFFF).toArray();
	}

	static void tapRow(int i) {
		int h = BaseScreen.rowHeight;
		// Middle of row i on screen: with a top of 40 and rows of 20, row 3 is at 40 + 60 + 10 =
		// 110, less the scroll.
		GameRig.tap(GameHelper.centerX, Shapes.getInstance().top + i * h + h / 2 - ScrollState.offset);
	}

	/** Waits for the answer's popup and closes it; returns its text. */
	static String answer() {
		GameRig.waitFor("the answer", () -> !loading() && popup() != null);
		String text = popup();
		GameRig.key(-6);
		return text;
	}

	/**
	 * Chooses row i by tapping it as selected; waits: whether the loading indicator shows until the
	 * answer.
	 */
	static void choose(int i, boolean waits) {
		// A tap on an unselected row only selects it; the tap on the selected row chooses it.
		if (screen.selectedIndex != i) {
			tapRow(i);
		}
		// On the game thread, so loading is read before an answer can end it.
		GameRig.onGame(() -> {
			tapRow(i);
			assertEquals(waits, loading());
		});
	}

	static void back() {
		// 10 px in from the right edge and halfway up the footer, where the right soft key sits.
		GameRig.tap(GameHelper.screenWidth - 10, GameHelper.screenHeight - GameHelper.footerHeight / 2);
		GameRig.waitFor("the city", () -> GameHelper.currentScreen == CityScreen.getInstance());
	}

	@Test
	public void a_menuEntryShowsTheListWhichScrollsLongLabels() {
		open();
		GameRig.onGame(() -> {
			assertEquals(4, ((Vector) get(screen, "items")).size());
			assertNotNull(get(screen, "coinImage"));
		});
		// The selected row (0) is highlighted.
		assertEquals(0xDAA417, shot()[(Shapes.getInstance().top + BaseScreen.rowHeight / 2) * GameHelper.screenWidth + GameHelper.screenWidth - 12]);
		// The long label of row 3 runs left, then back right, and is drawn so.
		tapRow(3);
		assertEquals(3, screen.selectedIndex);
		// Direction 1 marks the turn; the offset is read there, at its leftmost.
		GameRig.waitFor("the label turning", () -> num("scrollDir") == 1);
		int[] turned = shot();
		int turn = num("scrollOffset");
		// More than 10 px left means the label did scroll; coming back 5 px from there shows it
		// reverses.
		assertTrue(turn < -10);
		GameRig.waitFor("the label back", () -> num("scrollOffset") > turn + 5);
		assertFalse(java.util.Arrays.equals(turned, shot()));
		back();
	}

	@Test
	public void b_eachKindOfItemGoesItsWay() {
		String name = main.GameMidlet.currentPlayer.name;
		open();
		// A link asks first, then opens with the player's name in place of the marker.
		choose(3, false);
		assertEquals(Strings.openLinkPrompt, popup());
		GameRig.key(-7);
		// The {user} marker of the server's address is replaced by the player's name.
		assertEquals("http://localhost/nap?u=" + name, requests.lastElement());
		// A server top-up (-76) and a code (-91) are answered unpaid.
		choose(1, true);
		assertEquals("Chưa nhận được thanh toán.", answer());
		choose(2, true);
		assertEquals("Chưa nhận được thanh toán cho mã NAP15.", answer());
		// A card opens the two-field form, whose submit sends the card (-90): never accepted unpaid.
		int cash = GameRig.server.getAccount("player1").cash;
		choose(0, false);
		assertSame(FormScreen.getInstance(), GameHelper.activeForm);
		for (int k : new int[] { 'A', 'B', -2, '4', '2' }) {
			GameRig.key(k);
		}
		GameRig.onGame(() -> {
			InputField[] fields = (InputField[]) get(FormScreen.getInstance(), "fields");
			assertEquals("AB", fields[0].getText());
			assertEquals("42", fields[1].getText());
			GameHelper.activeForm.leftCommand.perform();
			assertTrue(loading());
		});
		assertEquals("Thẻ không hợp lệ hoặc đã được sử dụng.", answer());
		// A refused card leaves the gold as it was.
		assertEquals(cash, GameRig.server.getAccount("player1").cash);
		back();
	}

	@Test
	public void c_backReturnsToTheCityAndDropsTheCoin() {
		open();
		back();
		assertNull(get(screen, "coinImage"));
		assertFalse(GameHelper.scroller.active);
	}

	@Test
	public void c2_keysMoveStopAtTheEndChooseAndGoBack() {
		open();
		// Four presses from row 0 stop at the last row, 3: no wrap.
		for (int i = 0; i < 4; ++i) {
			GameRig.key(-2);
		}
		assertEquals(3, screen.selectedIndex);
		// Up to row 2.
		GameRig.key(-1);
		GameRig.key(-6); // row 2, a code: answered unpaid
		assertEquals("Chưa nhận được thanh toán cho mã NAP15.", answer());
		GameRig.key(-7);
		GameRig.waitFor("the city", () -> GameHelper.currentScreen == CityScreen.getInstance());
	}

	/** On map 25 the screen opens (entering it, the server sends the list): the exchange asks first (-94, 0). */
	static void openExchange() {
		// Already on map 25 the list is not sent again on entering, so it is opened from the menu
		// instead.
		if (Prefs.screenState != 25) {
			GameRig.onGame(() -> PacketSender.getInstance().joinMap(25, 0));
			GameRig.waitFor("the exchange", () -> GameHelper.currentScreen == screen && !loading());
		} else {
			open();
		}
	}

	/** Chooses option i and enters the amount: the prompt's OK sends command 100. */
	static void exchange(int i, String amount) {
		choose(i, false);
		assertSame(GameHelper.textInput, GameHelper.activeForm);
		GameRig.onGame(() -> GameHelper.textInput.field.setText(amount));
		GameRig.key(-6);
		// Waits for the prompt to close whether or not the amount was sent.
		GameRig.waitFor("the prompt closed", () -> GameHelper.activeForm == null);
	}

	@Test
	public void d_exchangeStateOffersTwoOptionsAndSendsTheAmountRefusedUnpaid() {
		openExchange();
		GameRig.onGame(() -> {
			assertEquals(1, num("mode"));
			assertNull(((Scale) screen).leftCommand);
			assertEquals(2, ((Scale) screen).centerCommand.id);
		});
		int coins = GameRig.server.getAccount("player1").coins;
		choose(1, false);
		GameRig.key('5');
		GameRig.onGame(() -> {
			assertEquals("5", GameHelper.textInput.field.getText());
			GameHelper.activeForm.leftCommand.perform();
			assertTrue(loading());
		});
		assertEquals("Không đủ tiền để đổi.", answer());
		assertEquals(coins, GameRig.server.getAccount("player1").coins);
		back();
	}

	@Test
	public void e_amountInputSendsOnlyANumber() {
		GameServer.Account account = GameRig.server.getAccount("player1");
		int coins = account.coins;
		GameRig.server.setPaymentsAccepted(true);
		openExchange();
		// Neither an empty amount nor "7x" is sent: no loading, no answer, no coins gained.
		exchange(0, "");
		exchange(0, "7x");
		assertFalse(loading());
		assertNull(GameHelper.activeDialog);
		assertEquals(coins, account.coins);
		// A number is sent; paid, option 0 (flag 1) turns cash into coins.
		exchange(0, "7");
		assertEquals("Đổi thành công 7.", answer());
		assertEquals(coins + 7, account.coins);
		// Turned off again so later tests see the refusals they expect.
		GameRig.server.setPaymentsAccepted(false);
		back();
	}
}
