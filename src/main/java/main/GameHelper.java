package main;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Action;
import unnamed.BaseScreen;
import unnamed.Camera;
import unnamed.FormScreen;
import unnamed.GameController;
import unnamed.GameEntity;
import unnamed.GameFont;
import unnamed.Listener;
import unnamed.LoadingScreen;
import unnamed.LoadoutScreen;
import unnamed.LoadoutView;
import unnamed.MapCache;
import unnamed.MenuEntry;
import unnamed.MenuScreen;
import unnamed.MessagePopup;
import unnamed.PopupMenu;
import unnamed.RectData;
import unnamed.Scale;
import unnamed.Screen;
import unnamed.ScrollState;
import unnamed.Strings;
import unnamed.TouchUi;
import unnamed.TutorialScreen;

/**
 * The game canvas and the frame loop, plus the state every screen shares: screen sizes and layout
 * mode, the current screen and the overlays over it (popup, form, menu, tutorial), key and pointer
 * flags, fonts, and the popups, prompts and loading indicator the screens open.
 *
 * Each frame runs on the loop thread: received packets, then input for the top overlay or the
 * screen, then the screen's logic and the floating texts, then a repaint. Key and pointer events
 * from the system thread are handled under the same lock.
 */
public final class GameHelper extends Canvas implements Runnable {
	/** The canvas the MIDlet shows. */
	public static GameHelper canvas;

	public static int screenWidth;
	public static int screenHeight;
	/** Height the keypad-layout panels fit into. */
	public static int viewHeight;
	public static int centerX;
	/** Height of the top bar. */
	public static int headerHeight;
	/** Height of the bottom command bar (= hud[0].height). */
	public static int footerHeight;
	/** UI layout: 0 keypad and soft keys, 1 touch, 2 large touch. */
	public static int mode;
	/** Device family; 2 leaves out the last header label. */
	public static int platform;
	public static short screenMode;

	public static BaseScreen currentScreen;
	/** The popup over the screen (MessagePopup), or null; it gets the keys first. */
	public static Screen activeDialog;
	/** The open form (a FormScreen, also the one-line prompt), or null. */
	public static FormScreen activeForm;
	/** The open popup menu, or null. */
	public static PopupMenu activeMenu;
	/** Where the popup of showMessage(String, int, ...) sends its command. */
	public static DialogResult dialogResult;
	/** The running tutorial overlay, or null. */
	public static TutorialScreen tutorial;
	public static boolean tutorialEnabled;
	/** An account and home are saved; without one the map button has no caption. */
	public static boolean hasSave = true;

	/** Loads, animates and draws the current map. */
	public static MapCache world;
	/** The touch scroller of the list on screen. */
	public static ScrollState scroller;
	/** The one-line prompt (a FormScreen with one InputField). */
	public static FormScreen textInput;
	/** Paints the touch command bar, list highlights and popup frames. */
	public static TouchUi skin;
	public static LoadoutView loadoutView;

	public static GameFont font;
	public static GameFont nameFont;
	public static GameFont titleFont;
	public static GameFont smallFont;
	public static GameFont priceFont;
	public static GameFont numberFont;

	/** hud[0] is the bottom command bar. */
	public static RectData[] hud;
	/** Keys pressed this frame, by keypad digit (2 up, 4 left, 6 right, 8 down, 5 fire). */
	public static boolean[] keyStates = new boolean[16];
	public static int pointerX;
	public static int pointerY;
	/** Set on a press or release; a screen consumes it by clearing it, else the frame end does. */
	public static boolean pointerPressed;
	public static boolean pointerReleased;
	/** Hides list highlights while the pointer is in use. */
	public static boolean hideSelection;
	public static int frame;
	/** 0 while a map or room loads, 1 once loaded. */
	public static int loadState;
	/** Style code of the cell menus (PopupMenu.showSized). */
	public static int listStyle;
	public static boolean optionFlag;
	/** Floating texts and images, updated and painted over the screen. */
	public static Vector entities = new Vector();
	/** Messages waiting behind an open popup. */
	public static Vector messageQueue = new Vector();
	/** Ids of the maps entered. */
	public static Vector mapHistory = new Vector();
	public static Session session = new Session();

	private static final int FRAME_MS = 60;
	/**
	 * One lock for the frame loop, the system's key, pointer, paint and size events, and
	 * showMessage from worker threads.
	 */
	static final Object lock = new Object();
	private static boolean running;
	// The loop thread; a loop left over from before a pause ends when it is replaced.
	private static Thread loopThread;
	private static boolean loading;
	private static String statusText;
	private static int statusTimer;
	// Title drawn over the list of showDialog(String, Vector) while that menu is open.
	private static String menuTitle;
	// Screens shown before the current one, oldest first (popScreen goes back through them).
	private static Vector history = new Vector();
	/**
	 * The screen trackScreen last saw; when it differs from currentScreen, a screen was entered
	 * since.
	 */
	private static BaseScreen shownScreen;
	// True while popScreen enters the screen gone back to, until the next frame.
	public static boolean goingBack;

	/**
	 * Sizes, layout mode, metrics, fonts and the shared objects; run once before any screen is
	 * built, since the screens read these in their constructors.
	 */
	static void init() {
		canvas.setFullScreenMode(true);
		readSizes();
		// A pointer gives a touch layout, and 320 pixels or wider gives the large one. A 240-wide
		// touch screen is mode 1 and a 360-wide one mode 2.
		mode = canvas.hasPointerEvents() ? (screenWidth >= 320 ? 2 : 1) : 0;
		TouchUi.enabled = mode != 0;
		font = new GameFont(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, 0xFFFFFF, 0x000000);
		nameFont = new GameFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xFFFFFF, 0x000000);
		titleFont = new GameFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xFFE080, 0x000000);
		smallFont = new GameFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xFFFFFF, 0x000000);
		priceFont = new GameFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xFFD000, 0x000000);
		numberFont = new GameFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFFFF, 0x000000);
		skin = new TouchUi();
		scroller = new ScrollState();
		textInput = new FormScreen();
		world = new MapCache();
		loadoutView = new LoadoutView();
		try {
			// The frame of the stat bars that CityScreen.drawProgressBar fills.
			unnamed.CityScreen.barImage = Image.createImage(Strings.basePath() + "/img/bar.png");
		} catch (java.io.IOException e) {
		}
	}

	// The sizes change when full-screen mode takes effect and when the device turns.
	private static void readSizes() {
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		viewHeight = screenHeight;
		centerX = screenWidth / 2;
		Scale.init(screenWidth, screenHeight);
		headerHeight = Scale.fontHeight + 2 * Scale.border;
		footerHeight = Scale.fontHeight + 2 * Scale.border;
		// Rebuilt on every size read, so the command bar stays at the bottom edge after the device
		// turns.
		hud = new RectData[] { new RectData(0, screenHeight - footerHeight, screenWidth, footerHeight) };
	}

	static void start() {
		running = true;
		loopThread = new Thread(canvas);
		loopThread.start();
	}

	static void stop() {
		running = false;
	}

	public void run() {
		// The loop ends when stop() clears running, or when start() has made a newer thread the
		// loop thread. A quick pause and resume therefore never leaves two loops stepping the
		// game.
		while (running && Thread.currentThread() == loopThread) {
			long begin = System.currentTimeMillis();
			synchronized (lock) {
				step();
			}

			try {
				repaint();
				serviceRepaints();
			} catch (RuntimeException e) {
				// MicroEmulator's event dispatcher clears its pending paint outside the lock that
				// repaint() takes, so now and then repaint() throws; the frame is painted next time.
			}
			// The frame budget is 60 ms: a 40 ms step and paint sleeps 20 ms. Past 55 ms it still
			// sleeps 5 ms, so the system thread gets its events in.
			long wait = FRAME_MS - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(wait < 5 ? 5 : wait);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * One frame. The top overlay gets this frame's keys and taps; the screen below still runs its
	 * update (it animates the world there) but without them.
	 */
	private static void step() {
		++frame;
		// Taken before the controller handles received packets, to tell whether one of them opened
		// a popup.
		Screen dialog = activeDialog;
		GameController.getInstance().update();
		// Nor is a key pressed before a message opened a popup its answer.
		if (activeDialog != null && activeDialog != dialog) {
			clearKeys();
		}

		// Runs after the packets, which may have switched the screen.
		trackScreen();
		// One queued message per frame, and only while no popup is open.
		if (activeDialog == null && messageQueue.size() > 0) {
			String message = (String)messageQueue.elementAt(0);
			messageQueue.removeElementAt(0);
			showMessage(message);
		}

		// Whatever path closed the menu, its title goes with it.
		if (activeMenu == null) {
			menuTitle = null;
		}

		if (activeDialog != null || activeForm != null || activeMenu != null) {
			if (activeDialog != null) {
				activeDialog.update();
			} else if (activeForm != null) {
				activeForm.update();
			} else {
				activeMenu.update();
			}

			// The overlay has used this frame's input; clearing it here keeps the screen below
			// from acting on the same keys and taps.
			clearKeys();
		} else if (tutorial != null) {
			// The tutorial gets the input only when no overlay is open, and leaves it for the
			// screen.
			tutorial.update();
		}

		if (currentScreen != null) {
			currentScreen.update();
			currentScreen.tick();
		}

		// Backwards, so removing a dead entity doesn't skip the next one.
		for (int i = entities.size() - 1; i >= 0; --i) {
			GameEntity entity = (GameEntity)entities.elementAt(i);
			entity.update();
			if (entity.dead) {
				entities.removeElementAt(i);
			}
		}

		// Counted in frames; see showStatus.
		if (statusTimer > 0 && --statusTimer == 0) {
			statusText = null;
		}

		// Input flags last one frame; a key not read by now is dropped.
		clearKeys();
	}

	// Remembers the screen being left, for popScreen; the loading view and a list menu already
	// closed (its choice may open the next screen within the same frame) are never gone back to.
	// Coming back to a screen drops what was opened after it, so no screen is there twice.
	private static void trackScreen() {
		if (currentScreen == shownScreen) {
			return;
		}

		if (shownScreen != null && shownScreen != LoadingScreen.instance && !goingBack
				&& (shownScreen != MenuScreen.getInstance() || MenuScreen.listScreen != null)) {
			// Removing first and adding at the end moves an already listed screen to the newest
			// place, so it is never there twice.
			history.removeElement(shownScreen);
			history.addElement(shownScreen);
		}

		// Entering a listed screen cuts the history to the screens before it: with [A, B, C],
		// entering B gives [A].
		int at = history.indexOf(currentScreen);
		if (at >= 0) {
			history.setSize(at);
		}

		goingBack = false;
		shownScreen = currentScreen;
	}

	protected void paint(Graphics g) {
		synchronized (lock) {
			// Undoes the clip and translation the last frame left before the background is filled.
			paintLayer(g);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			if (currentScreen != null) {
				currentScreen.paint(g);
			}

			// Reset after every layer so one layer's translate or clip never shifts or cuts the
			// next. The layers stack as the input priority goes: screen, floaters, tutorial, form,
			// menu, popup, then loading and status.
			paintLayer(g);
			for (int i = 0; i < entities.size(); ++i) {
				((GameEntity)entities.elementAt(i)).render(g);
			}

			paintLayer(g);
			if (tutorial != null) {
				tutorial.paint(g);
				paintLayer(g);
			}

			if (activeForm != null) {
				activeForm.paint(g);
				paintLayer(g);
			}

			if (activeMenu != null) {
				activeMenu.paint(g);
				paintLayer(g);
				if (menuTitle != null) {
					paintMenuTitle(g);
				}
			}

			// A dialog takes the keys before a menu (onKeyPressed), so it is drawn over it.
			if (activeDialog != null) {
				activeDialog.paint(g);
				paintLayer(g);
			}

			if (loading) {
				paintLoading(g);
			}

			if (statusText != null) {
				// One text line plus 4 pixels high, sitting 2 pixels above the command bar.
				int h = font.getLineHeight() + 4;
				int y = screenHeight - footerHeight - h - 2;
				g.setColor(0x202020);
				g.fillRect(0, y, screenWidth, h);
				font.drawText(g, statusText, centerX, y + 2, 2);
			}
		}
	}

	// A title bar just above the popup menu.
	private static void paintMenuTitle(Graphics g) {
		int h = titleFont.getLineHeight() + 6;
		int y = activeMenu.y - h;
		// A menu near the top gets its title at the screen edge, over the menu's first row, rather
		// than off-screen.
		if (y < 0) {
			y = 0;
		}

		g.setColor(0x3A2412);
		g.fillRect(activeMenu.x, y, activeMenu.width, h);
		titleFont.drawText(g, menuTitle, activeMenu.x + activeMenu.width / 2, y + 3, 2);
	}

	// Eight dots turning around the centre, over a dark band.
	private static void paintLoading(Graphics g) {
		int r = 12 * Scale.scale;
		g.setColor(0x000000);
		g.fillRect(0, screenHeight / 2 - r - 6, screenWidth, 2 * r + 12);
		for (int i = 0; i < 8; ++i) {
			// Each frame turns the ring one 45-degree step: dot i at frame f sits at (i + f) * 45
			// degrees.
			int angle = (i * 45 + frame * 45) % 360;
			// The table is in thousandths, hence the /1000. With r = 12, the 45-degree offset is
			// 12 * 707 / 1000 = 8.
			int x = centerX + r * cos(angle) / 1000;
			int y = screenHeight / 2 + r * sin(angle) / 1000;
			// Shades run from 0x30 for dot 0 to 0xF4 for dot 7, all within one byte.
			int shade = 0x30 + i * 0x1C;
			g.setColor(shade, shade, shade);
			g.fillArc(x - 3, y - 3, 6, 6, 0, 360);
		}
	}

	// Sine and cosine in thousandths for multiples of 45 degrees (CLDC has no floating maths).
	private static int sin(int angle) {
		int[] table = { 0, 707, 1000, 707, 0, -707, -1000, -707 };
		// angle must be 0 or more. Angles past 360 wrap through the % 8 (450 reads entry 2, 1000),
		// and angles between steps round down to a multiple of 45.
		return table[angle / 45 % 8];
	}

	private static int cos(int angle) {
		// The sum may pass 360; sin wraps it.
		return sin(angle + 90);
	}

	// Key events: they set the frame's key flags and go to the top overlay or the screen. Soft
	// keys, fire and arrows reach onKeyPressed as the raw code (-6 left, -7 right, -5 fire).
	protected void keyPressed(int keyCode) {
		synchronized (lock) {
			// Keys pressed while the busy indicator shows are dropped, not queued.
			if (loading) {
				return;
			}

			// A digit key sets the flag of its own digit; keyStates holds indices 0 to 15.
			if (keyCode >= '0' && keyCode <= '9') {
				keyStates[keyCode - '0'] = true;
			}

			// An arrow or fire key also sets its game action's digit, so screens test 2, 4, 6, 8
			// and 5 alone for both keypads and arrows.
			int digit = actionDigit(keyCode);
			if (digit > 0) {
				keyStates[digit] = true;
			}

			// A key brings back the list highlight that a tap hid.
			hideSelection = false;
			Screen dialog = activeDialog;

			if (activeDialog != null) {
				activeDialog.onKeyPressed(keyCode);
			} else if (activeForm != null) {
				activeForm.onKeyPressed(keyCode);
			} else if (activeMenu != null) {
				activeMenu.onKeyPressed(keyCode);
			} else if (currentScreen != null && (tutorial == null || !TutorialScreen.active)) {
				if (currentScreen instanceof LoadoutScreen) {
					// Handled here before the loadout screen's own onKeyPressed sees the same key.
					loadoutKey((LoadoutScreen)currentScreen, keyCode);
				}

				currentScreen.onKeyPressed(keyCode);
			}

			// The key that opens a popup is not also its answer (the popup reads the fire flag).
			if (activeDialog != null && activeDialog != dialog) {
				clearKeys();
			}
		}
	}

	// The loadout's arrows: left/right move its cursor and light that arrow for a few ticks,
	// up/down change the row.
	private static void loadoutKey(LoadoutScreen screen, int keyCode) {
		switch (keyCode) {
		case -3:
			screen.moveCursor(-1);
			screen.cooldownA = 3;
			break;
		case -4:
			screen.moveCursor(1);
			screen.cooldownB = 3;
			break;
		case -1:
			screen.setSelection(screen.selection - 1);
			break;
		case -2:
			screen.setSelection(screen.selection + 1);
			break;
		}
	}

	// The keypad digit of a game action (up 2, left 4, right 6, down 8, fire 5), 0 for none.
	private int actionDigit(int keyCode) {
		int action;
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}

		switch (action) {
		case UP:
			return 2;
		case LEFT:
			return 4;
		case RIGHT:
			return 6;
		case DOWN:
			return 8;
		case FIRE:
			return 5;
		default:
			return 0;
		}
	}

	protected void pointerPressed(int x, int y) {
		synchronized (lock) {
			if (loading) {
				return;
			}

			pointerX = x;
			pointerY = y;
			pointerPressed = true;
			hideSelection = true;

			Scale top = topScreen();
			// A handler that takes the tap returns true, and the scroller is left alone.
			if (top != null && top.onPointerPressed(x, y)) {
				return;
			}

			// The list scrolls only when the screen itself is on top.
			if (top == currentScreen && scroller.active) {
				scroller.pointerPressed(x, y);
			}
		}
	}

	protected void pointerDragged(int x, int y) {
		synchronized (lock) {
			if (loading) {
				return;
			}

			pointerX = x;
			pointerY = y;
			if (topScreen() == currentScreen && scroller.active) {
				scroller.pointerDragged(x, y);
			}
		}
	}

	protected void pointerReleased(int x, int y) {
		synchronized (lock) {
			if (loading) {
				return;
			}

			pointerX = x;
			pointerY = y;
			pointerReleased = true;

			Scale top = topScreen();
			// The scroller ends its drag before the top screen handles the release.
			if (top == currentScreen && scroller.active) {
				scroller.pointerReleased(x, y);
			}

			if (top != null) {
				top.onPointerReleased(x, y);
			}
		}
	}

	// The popup, the form or else the screen; null while a menu is open (it reads the flags).
	private static Scale topScreen() {
		if (activeDialog != null) {
			return activeDialog;
		}

		if (activeForm != null) {
			return activeForm;
		}

		// An open menu reads the pointer flags and coordinates in its own update, so no handler
		// gets the event.
		return activeMenu != null ? null : currentScreen;
	}

	/**
	 * Public so that screens can ask for a relayout after entering a map; the arguments are
	 * ignored and the sizes are read again.
	 */
	public void sizeChanged(int w, int h) {
		// The system may report a size before the canvas is assigned; there is nothing to measure
		// then.
		if (canvas == null) {
			return;
		}

		synchronized (lock) {
			int oldWidth = screenWidth;
			int oldHeight = screenHeight;
			readSizes();
			// Only a real change triggers a relayout, so a screen asking after entering a map
			// costs nothing if the size stayed the same.
			if (currentScreen != null && (screenWidth != oldWidth || screenHeight != oldHeight)) {
				currentScreen.relayout();
			}
		}
	}

	protected void hideNotify() {
		if (currentScreen != null) {
			currentScreen.onPause();
		}
	}

	/**
	 * A popup with a close button. While another popup is open it waits in messageQueue. Worker
	 * threads call it too, hence the lock.
	 */
	public static void showMessage(String message) {
		synchronized (lock) {
			if (activeDialog != null) {
				// Opened later by step, one per frame, once the popup is closed.
				messageQueue.addElement(message);
				return;
			}

			MessagePopup popup = new MessagePopup();
			popup.show(message, 120, 0);
			// One button is enough for a notice: the left one closes it.
			popup.rightCommand = null;
		}
	}

	/**
	 * A popup whose OK closes it and sends commandId to target's onMenuCommand (null: to the
	 * current screen's handleCommand).
	 */
	public static void showMessage(String message, int commandId, Listener target) {
		// Only a BaseScreen is kept as the target; any other Listener, like null, sends the
		// command to the current screen. There is one dialogResult, so a second such popup
		// replaces the first one's target.
		dialogResult = new DialogResult(null, target instanceof BaseScreen ? (BaseScreen)target : null);
		new MessagePopup().show(message, commandId, 0);
	}

	/**
	 * Yes/no popup: yes closes it and runs the action.
	 */
	public static void showDialog(String message, Action action) {
		new MessagePopup().showWithAction(message, new DialogResult(action, null), 0);
	}

	/**
	 * Yes/no popup: yes closes it and sends commandId to the current screen.
	 */
	public static void showDialog(String message, int commandId) {
		showMessage(message, commandId, null);
	}

	/**
	 * A titled list of MenuEntry; choosing one closes the list and performs it.
	 */
	public static void showDialog(String title, Vector entries) {
		PopupMenu.getInstance().show(entries, 2);
		PopupMenu.getInstance().asDialog = true;
		menuTitle = title;
	}

	/**
	 * The price in each currency as a button paying with it (a price of 0 or -1 has none); cancel
	 * runs onCancel, which may be null.
	 */
	public static void showPurchasePrompt(int price1, int price2, Action pay1, Action pay2, Action onCancel) {
		Vector entries = new Vector();
		// The first currency shows when it has a price, or as a free "0" entry when neither has.
		// Prices (0, 5) give only the second button; (-1, -1) give one button at 0.
		if (price1 > 0 || price2 <= 0) {
			entries.addElement(new MenuEntry(formatPrice(price1 > 0 ? price1 : 0, -1, true), pay1));
		}

		if (price2 > 0) {
			entries.addElement(new MenuEntry(formatPrice(-1, price2, true), pay2));
		}

		PopupMenu.getInstance().show(entries, 2);
		PopupMenu.closeListener = onCancel;
	}

	/**
	 * A non-modal line over the command bar for about two seconds; safe from any thread.
	 */
	public static void showStatus(String text) {
		statusText = text;
		// 2000 / 60 = 33 frames, about 2 s; a new text restarts the count.
		statusTimer = 2000 / FRAME_MS;
	}

	/**
	 * Text rising from the world point (x, y); style 1 is the large one, color -1 the style's own.
	 */
	public static void showFloatingText(String text, int x, int y, int style, int color) {
		entities.addElement(new Floater(text, null, x, y, style, color));
	}

	public static void showFloatingImage(int style, int x, int y, Image image, int color) {
		entities.addElement(new Floater(null, image, x, y, style, color));
	}

	/**
	 * The busy indicator; keys and taps are ignored while it shows.
	 */
	public static void showLoading() {
		loading = true;
	}

	// The frame loop repaints every frame, so the indicator is gone from the next one.
	public static void hideLoading() {
		loading = false;
	}

	public static void closeDialog() {
		// Closes an open form too.
		activeDialog = null;
		activeForm = null;
	}

	public static void closeMenu() {
		if (activeMenu != null) {
			activeMenu.close();
		}

		activeMenu = null;
		menuTitle = null;
	}

	/**
	 * Closes the top overlay if one is open, otherwise goes back to the previous screen.
	 */
	public static void popScreen() {
		if (activeMenu != null) {
			closeMenu();
		} else if (activeForm != null) {
			activeForm = null;
		} else if (activeDialog != null) {
			activeDialog = null;
		} else {
			// Records a screen entered this frame first, so going back leaves it instead of
			// skipping past it.
			trackScreen();
			if (history.size() > 0) {
				BaseScreen previous = (BaseScreen)history.lastElement();
				history.removeElementAt(history.size() - 1);
				// Tells trackScreen not to record the screen being left, so back doesn't toggle
				// between two screens.
				goingBack = true;
				previous.onEnter();
			}
		}
	}

	/**
	 * Clears the overlays, the floating texts and the input flags before a map is entered.
	 */
	public static void reset() {
		// The screen history is kept.
		closeMenu();
		activeDialog = null;
		activeForm = null;
		loading = false;
		entities.removeAllElements();
		clearKeys();
	}

	/**
	 * Shows screen with the title as a notice over it.
	 */
	public static void openScreen(String title, BaseScreen screen) {
		screen.show();
		showStatus(title);
	}

	public static boolean isKeyPressed(int key) {
		return keyStates[key];
	}

	public static void clearKeys() {
		for (int i = 0; i < keyStates.length; ++i) {
			keyStates[i] = false;
		}

		pointerPressed = false;
		pointerReleased = false;
	}

	/**
	 * Whether the last pointer position lies in the rectangle, edges included.
	 */
	public static boolean isPointerIn(int x, int y, int w, int h) {
		// A width w covers w + 1 pixels, x to x + w.
		return pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h;
	}

	/**
	 * A two-currency amount such as "1.000 xu / 5 vàng"; amounts of 0 or -1 are left out. Without
	 * units only the numbers are given.
	 */
	public static String formatPrice(int primary, int secondary, boolean units) {
		StringBuffer text = new StringBuffer();
		// (1000, 5) with units gives "1.000" + primaryUnit + " / 5" + secondaryUnit. (0, 0) gives
		// "0", and (-1, 5) gives "5" + secondaryUnit.
		if (primary > 0 || secondary <= 0) {
			text.append(formatCoins(primary > 0 ? primary : 0));
			if (units) {
				text.append(Strings.primaryUnit);
			}
		}

		if (secondary > 0) {
			if (text.length() > 0) {
				text.append(" / ");
			}

			text.append(formatCoins(secondary));
			if (units) {
				text.append(Strings.secondaryUnit);
			}
		}

		return text.toString();
	}

	/**
	 * An amount with '.' between thousands: 10000 gives "10.000".
	 */
	public static String formatCoins(int amount) {
		String digits = String.valueOf(Math.abs(amount));
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < digits.length(); ++i) {
			// A dot goes before each digit that has a multiple of three digits after it: 1234567
			// gives "1.234.567" and -1500 gives "-1.500".
			if (i > 0 && (digits.length() - i) % 3 == 0) {
				text.append('.');
			}

			text.append(digits.charAt(i));
		}

		return amount < 0 ? "-" + text.toString() : text.toString();
	}

	/**
	 * Resets the translation and the clip to the whole screen, for the next layer.
	 */
	public static void paintLayer(Graphics g) {
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * The OK of a popup: closes it, then runs the action or sends the command to the target
	 * screen (the current screen if none was given).
	 */
	public static final class DialogResult implements Action {
		private final Action action;
		private final BaseScreen target;

		DialogResult(Action action, BaseScreen target) {
			this.action = action;
			this.target = target;
		}

		public void execute() {
			// The popup is closed before the action runs, so the action can open the next popup
			// without having it cleared.
			activeDialog = null;
			if (this.action != null) {
				this.action.execute();
			}
		}

		public void handleCommand(int id, int arg) {
			// Cleared first, so the command handler may open a new popup.
			activeDialog = null;
			// The Listener given to showMessage takes the OK as a menu command (TimedSequenceScreen:
			// 0 ends the fishing); without one the current screen gets it as a command.
			if (this.target != null) {
				this.target.onMenuCommand(id);
			} else if (currentScreen != null) {
				currentScreen.handleCommand(id, arg);
			}
		}
	}

	/**
	 * The login session; SlotUseAction sends its hero's current value.
	 */
	public static final class Session {
		public final Hero hero = new Hero();
	}

	public static final class Hero {
		public int value;

		public int currentValue() {
			return this.value;
		}
	}

	/**
	 * A floating text or image: rises from a world point for about two seconds, then ends.
	 */
	private static final class Floater extends GameEntity {
		private final String text;
		private final Image image;
		private final int x;
		private int y;
		private final int style;
		private final int color;
		/**
		 * 30 frames of 60 ms, about 1.8 s, rising one world unit per frame.
		 */
		private int life = 30;

		Floater(String text, Image image, int x, int y, int style, int color) {
			this.text = text;
			this.image = image;
			this.x = x;
			this.y = y;
			this.style = style;
			this.color = color;
		}

		public void update() {
			--this.y;
			if (--this.life <= 0) {
				this.dead = true;
			}
		}

		public void render(Graphics g) {
			// World units times the scale, less the camera offset: x = 50 at scale 2 with offsetX
			// 20 gives 80.
			int sx = this.x * Scale.scale - Camera.getInstance().offsetX;
			int sy = this.y * Scale.scale - Camera.getInstance().offsetY;
			if (this.image != null) {
				g.drawImage(this.image, sx, sy, Graphics.HCENTER | Graphics.BOTTOM);
				return;
			}

			GameFont face = this.style == 1 ? titleFont : smallFont;
			// -1 uses the GameFont's own colours; any other colour draws with a system font of the
			// style's size.
			if (this.color == -1) {
				face.drawText(g, this.text, sx, sy, 2);
			} else {
				g.setFont(Font.getFont(Font.FACE_SYSTEM, this.style == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, this.style == 1 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL));
				g.setColor(this.color);
				g.drawString(this.text, sx, sy, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}
}
