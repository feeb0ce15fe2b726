/*
 * Tests the message popup's two soft keys, the house reset confirmation, and its width and
 * icon-height rules. The tests run in name order on one started game; the second leaves the
 * server's notice showing in the warehouse.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.GameHelper;
import main.GameMidlet;
import main.GameRig;

/** The message popup: close and confirm of show and showWithAction, its icon and width rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PopupTest {
	@BeforeClass
	public static void startGame() throws Exception {
		GameRig.start();
	}

	static int get(String name) throws Exception {
		return ((Integer)FarmTest.get(GameHelper.activeDialog, name)).intValue();
	}

	@Test
	public void a_helpPromptCloseOnlyClosesConfirmRunsTheAction() throws Exception {
		// Runs twice: -6 only closes the help prompt and stays in the city, while -7 confirms it
		// and opens the help panel, which the last -7 leaves.
		for (int key = -6; key >= -7; --key) {
			GameRig.key(-6);
			FarmTest.choose(MenuScreen.getInstance(), Strings.settingsLabel);
			assertTrue(GameHelper.activeDialog instanceof MessagePopup);
			GameRig.key(key);
			assertNull(GameHelper.activeDialog);
			assertSame(key == -6 ? CityScreen.getInstance() : HelpPanel.getInstance(), GameHelper.currentScreen);
		}
		GameRig.key(-7);
	}

	@Test
	public void b_houseResetConfirmGoesToTheHouse() throws Exception {
		// MenuAction is the soft key of the warehouse's second tab.
		GameRig.onGame(() -> CityScreen.showCityMenu(GameMidlet.currentPlayer.homeCity));
		GameRig.key(-5);
		GameRig.waitFor("the house", () -> GameHelper.currentScreen == CityMapScreen.getInstance() && Prefs.tileSheet != null);
		GameRig.key(-5);
		FarmTest.choose(PopupMenu.getInstance(), Strings.warehouse);
		GameRig.waitFor("the warehouse", () -> GameHelper.currentScreen == MessageLog.getInstance());
		GameRig.key(-1);
		GameRig.key(-4);
		GameRig.key(-6);
		FarmTest.choose(PopupMenu.getInstance(), Strings.resetHouseLabel);
		// Kept so that the wait can tell the server's notice apart from this question.
		Screen question = GameHelper.activeDialog;
		GameRig.key(-7);
		GameRig.waitFor("the server's notice", () -> GameHelper.activeDialog != null && GameHelper.activeDialog != question);
	}

	@Test
	public void c_widthIsClampedAndEachIconAddsItsHeight() throws Exception {
		int w = GameHelper.screenWidth;
		String text = "";
		while (20 + GameHelper.font.measureText(text) < w * 3 / 4) text += "x";
		String[] texts = { text, "x", text + text };
		int[] widths = { 20 + GameHelper.font.measureText(text), w / 2, w - 40 };
		for (int i = 0; i < 3; ++i) {
			GameHelper.closeDialog();
			GameHelper.showMessage(texts[i]);
			assertEquals(widths[i], get("width"));
		}
		int height = get("height");
		Image icon = Image.createImage(8, 12);
		((MessagePopup)GameHelper.activeDialog).setIcon(icon);
		((MessagePopup)GameHelper.activeDialog).setIcon(icon);
		// Two 12-pixel icons add 24 to the height, 12 for each setIcon call.
		assertEquals(height + 24, get("height"));
	}
}
