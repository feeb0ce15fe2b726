/*
 * Shows a scrollable friend list over a background screen, built from a binary payload kept in a
 * static cache keyed by string. loadCached looks the bytes up and hands them to parseResponse.
 * That method reads a title, owner id, access and type bytes, a row count, the rows and then any
 * detail actions. It picks the row class (FriendRow when access is 0, Actor otherwise), passes the
 * rows to setList and rebuilds the soft-key commands. The static friends and friendsCache vectors
 * are read by other classes. paint and handleCommand expect friends to be non-null and to hold the
 * row class that mode selects.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * Friends list screen, filled from cached list data.
 */
public final class FriendListScreen extends BaseScreen {

	/**
	 * Singleton slot, filled lazily by getInstance.
	 */
	public static FriendListScreen instance;
	/**
	 * Screen painted behind the list and re-entered when the list closes; when null, CityScreen
	 * fills both roles.
	 */
	public BaseScreen returnScreen;
	/**
	 * Row layout selector: 5 draws FriendRow rows, 0 and 6 draw Actor rows; parseResponse sets it
	 * and reload resets it to 0.
	 */
	private int mode;
	/**
	 * Rows currently shown; handleCommand id 1 sets it to null on close, which is why drawHeader
	 * only lays out when it is non-null.
	 */
	public static Vector friends;
	private MenuEntry friendsMenu;
	/**
	 * List last passed to setList in mode 0; findFriendById searches it and reload treats null as
	 * "nothing cached".
	 */
	public static Vector friendsCache;
	private int rowHeight;
	/**
	 * Read by setList in mode 0: 1 removes the selected city player, 2 closes the screen and asks
	 * for the friend list again; it is reset to 0 afterwards.
	 */
	public static byte pendingAction;
	public static boolean loading;
	/**
	 * Key of the main friend list payload; parseResponse forces mode 0 and a chat command when it
	 * parses this key.
	 */
	public static String CACHE_KEY;
	/**
	 * Raw payload bytes by key, read by loadCached and dropped for CACHE_KEY by clearCache.
	 */
	public static Hashtable cache;
	/**
	 * Set by reload when ownerView is true, so the next parseResponse keeps the manage command
	 * reload installed; parseResponse clears it at the end.
	 */
	private boolean pending;
	private String title;
	private boolean focused;
	/**
	 * Marquee offset in pixels for the selected row's status text; starting at -20 and rising 2
	 * per paint, it stays clamped to 0 for ten paints before the text moves.
	 */
	private int scrollOffset = -20;
	/**
	 * Center command built by reload, showPrompt or parseResponse; setSelected runs it when the
	 * selected row is chosen again.
	 */
	private MenuEntry promptWidget;

	public static FriendListScreen getInstance() {
		if (instance == null) {
			instance = new FriendListScreen();
		}

		return instance;

	}

	public final void onEnter() {
		selectedIndex = 0;
		friendsMenu = new MenuEntry(Strings.selectLabel, 1);
		rightCommand = friendsMenu;
		returnScreen = null;

		// The caller becomes the background and return target, except the menu, the message log or
		// this screen itself; those leave returnScreen null so CityScreen is used.
		if (GameHelper.currentScreen != MenuScreen.getInstance() && GameHelper.currentScreen != MessageLog.getInstance()
				&& GameHelper.currentScreen != getInstance()) {
			returnScreen = GameHelper.currentScreen;
		}

		// The panel is sized and the list laid out before the base-class enter step runs.
		drawHeader();
		super.onEnter();

		// While focused, paint draws no highlight and does not advance the marquee.
		if (GameHelper.mode > 0) {
			focused = true;
		}
	}

	/**
	 * Sets up the scroller with content height friends.size() * rowHeight and a viewport of the
	 * panel height less the title, two borders and 5 px. For example, 3 rows at rowHeight 80 give
	 * 240 px of content.
	 */
	public final void layoutList() {
		GameHelper.scroller.setup(20, Shapes.getInstance().top + Shapes.titleHeight + Scale.border,
				GameHelper.screenWidth - 40, rowHeight, GameHelper.screenWidth - 40,
				friends.size() * rowHeight, GameHelper.screenWidth - 40,
				Shapes.getInstance().height - 5 - (Shapes.titleHeight + (Scale.border << 1)),
				friends.size());

		// With no rows the scroll bar range is left as it was.
		if (friends.size() > 0) {
			ScrollBar.getInstance().setRange(friends.size() * rowHeight,
					Shapes.getInstance().height - 5 - (Shapes.titleHeight + (Scale.border << 1)));
		}
	}

	public final void drawHeader() {
		// In GameHelper.mode 0 the panel height comes from viewHeight. Otherwise it comes from the
		// screen height less header and footer, plus 7 * scale when the touch UI is on.
		if (GameHelper.mode == 0) {
			Shapes.getInstance().setup(title, GameHelper.screenWidth - 20,
					GameHelper.viewHeight - GameHelper.footerHeight - 20, 1);
		}
		else
			Shapes.getInstance().setup(title, GameHelper.screenWidth - 20 * Scale.scale,
					GameHelper.screenHeight - GameHelper.headerHeight - GameHelper.footerHeight - 10 + (TouchUi.enabled ? 7 * Scale.scale : 0), 1);

		// top is set after setup, and the list layout below reads it.
		Shapes.getInstance().top = 10 + GameHelper.headerHeight;

		if (friends != null) {
			layoutList();
		}
	}

	/**
	 * Rows are 40 px per scale unit, for example 80 px at scale 2.
	 */
	public FriendListScreen() {
		mode = 0;
		rowHeight = 40 * Scale.scale;
	}

	public final void setSelected(final int theIndex, final boolean execute) {
		// Choosing the row that is already selected with execute set runs the center command
		// instead of only moving.
		if (execute && theIndex == selectedIndex) {
			select(promptWidget);
		}

		// Any selection change restarts the status marquee from its pause.
		scrollOffset = -20;

		// Out-of-range indexes are ignored and the old selection is kept.
		if (theIndex >= 0 && theIndex < friends.size()) {
			selectedIndex = theIndex;
		}

	}

	public final void setFocused(final boolean focus) {
		focused = focus;
	}

	public final void paint(final Graphics g) {
		g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
		// The screen is drawn as an overlay, so the return screen (or CityScreen) is painted
		// first.
		if (returnScreen != null) {
			returnScreen.paintAsBackground(g);
		}
		else {
			CityScreen.getInstance().paintAsBackground(g);
		}

		Shapes.getInstance().paint(g);
		// Moves the origin just under the title bar, so row 0 starts at y = 0.
		g.translate(0, Shapes.getInstance().top + Shapes.titleHeight + Scale.border);
		g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
		// Only visible rows are drawn. For example, offset 170 and rowHeight 80 give first index
		// 2; a 320 px screen adds (320 - 40) / 80 + 1 = 4, so the last index is 6, clamped to the
		// list size.
		int firstIndex = ScrollState.offset / rowHeight;
		if (firstIndex < 0) {
			firstIndex = 0;
		}

		int lastIndex = firstIndex + (GameHelper.screenHeight - 40) / rowHeight + 1;

		if (lastIndex > friends.size()) {
			lastIndex = friends.size();
		}

		// y is the row top in content coordinates; the per-row translate by -offset turns it into
		// a screen position and is undone at the end of each pass.
		int y = 0 + firstIndex * rowHeight;

		if (mode == 5) {
			for (int i = firstIndex; i < lastIndex; ++i) {
				g.setClip(10 * Scale.scale + 4 + Scale.scale, 0,
						Shapes.getInstance().width - 8 - (Scale.scale << 1), Shapes.getInstance().height - 5 - (Shapes.titleHeight + (Scale.border << 1)));
				g.translate(0, -ScrollState.offset);
				final FriendRow friendRow = (FriendRow) friends.elementAt(i);
				int statusScroll = 0;

				if (!focused && i == selectedIndex) {
					GameHelper.skin.paintHighlight(g, 10 * Scale.scale + 3 + 2 * Scale.scale, y + 2, GameHelper.screenWidth - 20 * Scale.scale - 6 - 4 * Scale.scale,
							rowHeight - 4);
					// The status scrolls only when it is wider than the panel less 40 px. It
					// advances 2 px per paint and jumps back to -20 once its end has passed.
					if (friendRow.statusWidth > Shapes.getInstance().width - 40) {
						scrollOffset += 2;

						if (scrollOffset > friendRow.statusWidth - (Shapes.getInstance().width - 40)) {
							scrollOffset = -20;
						}
					}

					// Negative offsets clamp to 0, which gives the pause before scrolling.
					statusScroll = scrollOffset;

					if (scrollOffset < 0) {
						statusScroll = 0;
					}
				}

				// The icon is centred in a slot 4 px wider than its registered width; the name
				// starts after that slot.
				final int iconWidth = Registry.getIconInfo((short) friendRow.id).width + 4;
				Registry.drawIcon(g, friendRow.id, 10 * Scale.scale + 10 + iconWidth / 2, y + rowHeight / 2 - 12 * Scale.scale + Scale.iconSize / 2, 3);
				GameHelper.nameFont.drawText(g, friendRow.name, 10 * Scale.scale + 10 + iconWidth, y + rowHeight / 2 - 12 * Scale.scale, 0);
				GameHelper.font.drawText(g, friendRow.status, 10 * Scale.scale + 10 - statusScroll,
						y + rowHeight / 2 + 3 * Scale.scale, 0);
				y += rowHeight;
				g.translate(0, ScrollState.offset);
			}
		}
		else if (mode == 6 || mode == 0) {
			for (int i = firstIndex; i < lastIndex; ++i) {
				g.setClip(10 * Scale.scale + 4, 0, Shapes.getInstance().width - 8,
						Shapes.getInstance().height - 5 - (Shapes.titleHeight + (Scale.border << 1)));
				g.translate(0, -ScrollState.offset);
				final Actor actor = (Actor) friends.elementAt(i);
				int scrollPx = 0;

				if (!focused && i == selectedIndex) {
					GameHelper.skin.paintHighlight(g, 10 * Scale.scale + 3 + 2 * Scale.scale, y + 2, GameHelper.screenWidth - 20 * Scale.scale - 6 - 4 * Scale.scale,
							rowHeight - 4);
					final int statusWidth = GameHelper.font.measureText(actor.statusText);
					// The status box is narrower here because of the avatar column: the threshold
					// is the panel width less 57 + (scale - 1) * 30, for example 87 at scale 2.
					if (statusWidth > Shapes.getInstance().width - (57 + (Scale.scale - 1) * 30)) {
						scrollOffset += 2;
						if (scrollOffset > statusWidth - (Shapes.getInstance().width - (57 + (Scale.scale - 1) * 30))) {
							scrollOffset = -20;
						}

					}
					scrollPx = scrollOffset;
					if (scrollOffset < 0) {
						scrollPx = 0;
					}
				}

				// Draws the actor's figure in the left column, anchored near the bottom of the
				// row.
				actor.paint(g, 10 * Scale.scale + 25 + (Scale.scale - 1) * 20, y + rowHeight - 5 * Scale.scale, false);
				int statusIconWidth = 0;

				// iconId -1 means no status icon; otherwise the icon is drawn and the name shifts
				// right by twice its 6 * scale width.
				if (actor.iconId != -1) {
					statusIconWidth = 6 * Scale.scale;
					Registry.drawIcon(g, actor.iconId, 60 + (Scale.scale - 1) * 30 + statusIconWidth, y + rowHeight / 2 - 12 * Scale.scale + Scale.iconSize / 2, 3);
				}

				// The clip y is ScrollState.offset because the graphics are currently translated
				// by -offset; it clips name and status to the text column.
				g.setClip(60 + (Scale.scale - 1) * 30, ScrollState.offset, Shapes.getInstance().width - (47 + (Scale.scale - 1) * 30), Shapes.getInstance().height - 5 - (Shapes.titleHeight + (Scale.border << 1)));
				GameHelper.nameFont.drawText(g, actor.name, 60 + (statusIconWidth << 1) + (Scale.scale - 1) * 30, y + rowHeight / 2 - 12 * Scale.scale, 0);
				GameHelper.font.drawText(g, actor.statusText, 60 - scrollPx + (Scale.scale - 1) * 30,
						y + rowHeight / 2 + 3 * Scale.scale, 0);
				y += rowHeight;
				g.translate(0, ScrollState.offset);
			}
		}

		// The scroll bar sits at the right edge, inside the panel border.
		ScrollBar.getInstance().paint(g, GameHelper.screenWidth - 10 * Scale.scale - 9 - Scale.scale);
		GameHelper.paintLayer(g);

		// With the touch UI the soft keys are drawn here; otherwise the base class paints them.
		if (TouchUi.enabled) {
			TouchUi.paintSoftKeys(g, leftCommand, centerCommand, rightCommand);
		}
		else
			super.paint(g);

	}

	public final void update() {
		// With the touch UI outside GameHelper.mode 0, the skin handles the soft keys instead of
		// the base update.
		if (TouchUi.enabled && GameHelper.mode != 0) {
			GameHelper.skin.updateSoftKeys(leftCommand, centerCommand, rightCommand);
		}
		else
			super.update();

	}

	public final void onRelease() {
		// The background screen also gets the release, then the scroll bar is moved to the current
		// scroll offset and pointer.
		if (returnScreen != null) {
			returnScreen.onRelease();
		}

		ScrollBar.getInstance().setPosition(ScrollState.offset, ScrollState.pointerY);
	}

	private void setList(final Vector theFriends, final BaseScreen returnTo) {
		// Only a first show records the return screen; a refresh while visible keeps the existing
		// one.
		if (GameHelper.currentScreen != getInstance()) {
			returnScreen = returnTo;
		}

		switch (mode) {

		case 0:
			// In mode 0 the list is also stored as friendsCache, and any pendingAction is applied
			// and cleared.
			loading = true;
			friendsCache = theFriends;

			if (pendingAction == 1) {
				CityScreen.getInstance();
				CityScreen.removePlayer(CityScreen.selectedPlayer.id);
			}
			else if (pendingAction == 2) {
				loading = false;
				GameHelper.popScreen();
				ScreenManager.getInstance().requestFriends(1);
			}
			else if (GameHelper.currentScreen != this) {
				onEnter();
			}

			pendingAction = 0;

			break;

		}

		friends = null;
		friends = theFriends;

		// Actor rows are reset and refreshed before display; FriendRow rows need no preparation.
		if (mode != 5) {
			for (int i = 0; i < friends.size(); ++i) {
				final Actor actor = (Actor) friends.elementAt(i);
				actor.reset();
				actor.refresh();
			}
		}

		// Every new list starts at the top row with the close command on the right key.
		selectedIndex = 0;
		rightCommand = friendsMenu;
		layoutList();
	}

	public final void reload(final boolean ownerView) {
		mode = 0;

		// With nothing cached the screen closes and the home screen opens.
		if (friendsCache == null) {
			GameHelper.popScreen();
			HomeScreen.getInstance().show();
		}
		else {
			returnScreen = GameHelper.currentScreen;
			loadCached(CACHE_KEY);

			if (GameHelper.currentScreen != this) {
				onEnter();
			}
		}

		// Owner view replaces the center command with a manage entry (id 4), and pending stops
		// parseResponse from overwriting it.
		if (ownerView) {
			pending = true;
			promptWidget = new MenuEntry(Strings.manageLabel, 4);

			if (GameHelper.mode == 0) {
				centerCommand = promptWidget;
			}
		}

	}

	/**
	 * Linear search of friendsCache by id; returns null when no entry matches. friendsCache must
	 * not be null.
	 */
	public static Actor findFriendById(final int theId) {
		for (int i = 0, s = friendsCache.size(); i < s; ++i) {
			final Actor listFriend = (Actor) friendsCache.elementAt(i);
			if (listFriend.id == theId) {
				return listFriend;
			}
		}

		return null;
	}

	public final boolean loadCached(final String key) {
		final byte[] data = (byte[]) cache.get(key);
		// The loading indicator is hidden on both hit and miss; a miss returns false without
		// touching the list.
		GameHelper.hideLoading();

		if (data == null) {
			return false;
		}
		parseResponse(data, key);

		return true;
	}

	public final void parseResponse(final byte[] data, final String cacheKey) {
		String[] fromActionText = null;
		byte[] actionId = null;
		final ByteArrayInputStream ba = new ByteArrayInputStream(data);
		final DataInputStream stream = new DataInputStream(ba);

		// Payload order: UTF title, int owner id, byte access, byte type, short row count, the
		// rows, then a byte action count and (byte id, UTF label) pairs.
		try {
			final String text = stream.readUTF();
			final int ownerId = stream.readInt();
			final byte access = stream.readByte();
			final byte friendType = stream.readByte();
			final short counter = stream.readShort();
			final Vector friendsListLocal = new Vector();

			// Access 0 rows are a short id, a name and a status; the status width is measured once
			// here, so paint does not remeasure each frame.
			if (access == 0) {
				mode = 5;
				for (int i = 0; i < counter; ++i) {
					final FriendRow friendRow = new FriendRow();
					friendRow.id = stream.readShort();
					friendRow.name = stream.readUTF();
					friendRow.status = stream.readUTF();
					friendRow.statusWidth = GameHelper.font.measureText(friendRow.status);
					friendsListLocal.addElement(friendRow);
				}
			}
			else {
				// Other rows are a byte item count, that many short item ids, then an int id, a
				// short icon id, a name and a status.
				mode = 6;
				for (int i = 0; i < counter; ++i) {
					final Actor friend = new Actor();
					friend.flags = 0;
					final byte itemCount = stream.readByte();
					friend.items = new Vector();

					for (int j = 0; j < itemCount; ++j) {
						friend.addItem(new ItemRef(stream.readShort()));
					}

					friend.id = stream.readInt();
					friend.iconId = stream.readShort();
					friend.name = stream.readUTF();
					friend.statusText = stream.readUTF();
					friendsListLocal.addElement(friend);
				}
			}

			// Read as a signed byte, so at most 127 actions; zero leaves both arrays null.
			final byte actionCount = stream.readByte();

			if (actionCount > 0) {
				fromActionText = new String[actionCount];
				actionId = new byte[actionCount];

				for (int i = 0; i < actionCount; ++i) {
					actionId[i] = stream.readByte();
					fromActionText[i] = stream.readUTF();
				}
			}

			// The main list key always uses mode 0, whatever access byte came in.
			if (cacheKey.equals(CACHE_KEY)) {
				mode = 0;
			}

			// setList runs before the title is set, and drawHeader then re-lays out the panel with
			// the new title and rows.
			getInstance().setList(friendsListLocal, GameHelper.currentScreen);
			title = text;
			drawHeader();

			if (GameHelper.currentScreen != this) {
				onEnter();
			}

			// The details command appears only when the payload listed actions.
			leftCommand = null;

			if (actionCount > 0) {
				leftCommand = new MenuEntry(Strings.detailsLabel, new DetailsAction(this, cacheKey, fromActionText, ownerId, friendType, actionId));
			}

			// The main list gets a chat command (id 0); other keys get a manage action tied to the
			// owner id and type.
			if (!pending) {
				if (cacheKey.equals(CACHE_KEY)) {
					promptWidget = new MenuEntry(Strings.chatLabel, 0);

					if (GameHelper.mode == 0) {
						centerCommand = promptWidget;
					}
				}
				else if (!pending) {
					promptWidget = new MenuEntry(Strings.manageLabel, new ManageAction(this, ownerId, friendType));

					if (GameHelper.mode == 0) {
						centerCommand = promptWidget;
					}
				}
			}

			pending = false;
		}
		catch (final IOException ex) {
			ex.printStackTrace();
		}

	}

	public final void handleCommand(final int id, final int arg) {
		// Ids come from the menu entries this screen builds: 0 chat, 1 close, 3 from showPrompt, 4
		// from reload.
		switch (id) {
		case 0:
			if (selectedIndex >= 0 && selectedIndex < friends.size()) {
				final Actor friend = (Actor) friends.elementAt(selectedIndex);
				ChatScreen.getInstance().addSystemMessage(friend.id, friend.name);
				ChatScreen.getInstance().enter(returnScreen);
			}
			break;

		case 4:
			GameHelper.popScreen();
			// Indexes friendsCache with the on-screen selection, so it assumes the shown list is
			// the cached one.
			Level.getInstance().startChat(((Actor) friendsCache.elementAt(selectedIndex)).id, true);
			break;

		case 1:
			// Closing drops commands and rows and stops the scroller before the return screen, or
			// CityScreen, is entered again.
			centerCommand = null;
			rightCommand = null;
			leftCommand = null;
			friends = null;
			GameHelper.scroller.active = false;

			if (returnScreen == null) {
				CityScreen.getInstance().onEnter();
			}
			else
				returnScreen.onEnter();
			break;

		case 2:
			break;

		case 3:
			final Actor friend = (Actor) friends.elementAt(getInstance().selectedIndex);
			ScreenManager.getInstance().sendVisitFriend(friend.id);
			GameHelper.popScreen();
			break;
		}
	}

	public final void showPrompt() {
		// Installs a manage entry with command id 3, which visits the selected friend.
		promptWidget = new MenuEntry(Strings.manageLabel, 3);

		if (GameHelper.mode == 0) {
			centerCommand = promptWidget;
		}
	}

	/**
	 * The soft keys and arrows as on every screen; then key 2 (code 50) opens the home page.
	 */
	public void onKeyPressed(final int keyCode) {
		super.onKeyPressed(keyCode);
		handleKey(keyCode, 0);
	}

	public final void handleKey(final int keyCode, final int animationType) {
		switch (keyCode) {

		case 50:
			HomeScreen.getInstance().show();

			break;

		}
	}

	public static void clearCache() {
		// Drops both the cached bytes and the list, so the next reload finds nothing and returns
		// home.
		cache.remove(CACHE_KEY);
		friendsCache = null;
	}

	static boolean isPending(final FriendListScreen instance) {
		return instance.pending;
	}

	static {
		// The list starts empty rather than null, so drawHeader and paint work before any payload
		// arrives.
		friends = new Vector();
		pendingAction = 0;
		loading = false;
		CACHE_KEY = "friendlist";
		cache = new Hashtable();
	}
}
