/*
 * Runs a timed key-sequence action as a screen layered over CityScreen, which it also updates,
 * ticks and paints. Each player's action is a Rope kept in CityScreen.effects: addAction creates
 * it, startSequence launches it and, for the local player, prepares one input slot and image per
 * step, and stopAction, removeAction and onResult wind it down. While the local Rope is launched
 * and not attached, keys 2, 4, 6 and 8 or timeouts fill the slots, and the full array is sent
 * through PacketSender. A tap sends the local player walking to the tapped map point; endAction
 * steps it back and drops the local Rope.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameHelper;
import main.GameMidlet;

public final class TimedSequenceScreen extends BaseScreen {

	private static TimedSequenceScreen instance;

	private MenuEntry idleMenu;
	private MenuEntry waitMenu;
	private MenuEntry activeMenu;

	public Image floatImage;
	public Sprite sprite;

	/**
	 * The local player's Rope, replaced by addAction; its launched and attached flags decide
	 * whether tick, update, onKeyPressed and paint handle the sequence.
	 */
	private Rope localAction = new Rope();

	private int targetX, targetY;

	private Image[] frames;
	private int inputCount = 0;
	private byte[] inputSequence;
	private long lastInputTime;
	/**
	 * Milliseconds allowed between inputs. With -1 the overlay is hidden, and since any elapsed
	 * time, even 0, exceeds -1, tick records a 0 on every tick until the array is full.
	 */
	private short timeLimit;
	private int idleTimer;
	private int menuY, menuHeight;

	public static TimedSequenceScreen getInstance() {
		if (instance == null) {
			instance = new TimedSequenceScreen();
		}

		return instance;
	}

	/**
	 * Case 0 clears leftCommand, which stays hidden until onResult or removeAction puts idleMenu
	 * back; case 2 ends the action locally before asking for a refresh.
	 */
	public final void handleCommand(int commandId, int source) {
		PacketWriter writer;
		switch(commandId) {
		case 0:
			if (GameMidlet.currentPlayer.kind != 2) {
				CityScreen.setPose((byte) 2);
			}

			(writer = PacketSender.getInstance()).writeCommand((byte) 82);
			writer.send();
			GameHelper.showLoading();
			this.leftCommand = null;
			break;
		case 1:
			PacketSender.getInstance().sendRefresh();
			GameHelper.showLoading();
			break;
		case 2:
			this.endAction();
			PacketSender.getInstance().sendRefresh();
		}

	}

	public TimedSequenceScreen() {
		this.idleMenu = new MenuEntry(Strings.idleMenuLabel, 0);
		this.activeMenu = new MenuEntry(Strings.activeMenuLabel, 1);
		this.waitMenu = new MenuEntry(Strings.waitMenuLabel, 2);
		this.leftCommand = this.idleMenu;
		ImageArchive.open(Strings.imageArchiveName);
		this.floatImage = ImageArchive.loadPng("cucphao");
		this.sprite = Sprite.load("ca", 14 * Scale.scale, 14 * Scale.scale);
		ImageArchive.release();
	}

	/**
	 * Moves the player 18 px left when homeSlot is 0 and right otherwise, then 10 px up, and
	 * narrows the camera margin to a tenth of the screen width.
	 */
	private void endAction() {
		GameMidlet.currentPlayer.resetPose();
		GameMidlet.currentPlayer.home = -1;
		if (GameMidlet.currentPlayer.homeSlot == 0) {
			GameMidlet.currentPlayer.x -= 18;
		} else {
			GameMidlet.currentPlayer.x += 18;
		}

		GameMidlet.currentPlayer.y -= 10;
		Camera.setMargin(GameHelper.screenWidth / 10);
		CityScreen.effects.removeElement(this.localAction);
		CityScreen.getInstance().refresh();
	}

	public final boolean onPointerPressed(int x, int y) {
		PacketWriter writer;
		// The tap is in screen pixels; the tiles and the walk are in map pixels under the camera.
		x = (x + Camera.getInstance().offsetX) / Scale.scale;
		y = (y + Camera.getInstance().offsetY) / Scale.scale;
		// Three quarters of the screen height, capped at the height less 70 scaled px: with a 320
		// px screen at scale 1 that is 240, below the cap of 250, so 240 stays.
		this.menuHeight = GameHelper.screenHeight - GameHelper.screenHeight / 4;
		if (this.menuHeight > GameHelper.screenHeight - 70 * Scale.scale) {
			this.menuHeight = GameHelper.screenHeight - 70 * Scale.scale;
		}

		// At least 60, raised to (screenWidth - mapWidth*24)/2 + 50 scaled px: a 240 px screen, an
		// 8-tile map and scale 1 give 24 + 50 = 74, so menuY becomes 74.
		this.menuY = 60;
		if (this.menuY < (GameHelper.screenWidth - Prefs.mapWidth * 24) / 2 + 50 * Scale.scale) {
			this.menuY = (GameHelper.screenWidth - Prefs.mapWidth * 24) / 2 + 50 * Scale.scale;
		}

		this.inputCount = 0;
		int temp;
		// Checks the tile entry one index past the tapped one: unless it is 100, 16 or 13, the
		// facing comes from Chapter.defaultDirection; for those three it is 0 and menuY is
		// mirrored across the screen width.
		if (Prefs.tiles[temp = Prefs.tileIndexAt(x, y) + 1] != 100 && Prefs.tiles[temp] != 16 && Prefs.tiles[temp] != 13) {
			GameMidlet.currentPlayer.homeSlot = Chapter.defaultDirection;
		} else {
			GameMidlet.currentPlayer.homeSlot = 0;
			this.menuY = GameHelper.screenWidth - this.menuY;
		}

		// The walk faces the way it goes; home gives this facing back on arrival (endAction clears it).
		GameMidlet.currentPlayer.home = GameMidlet.currentPlayer.homeSlot;
		GameMidlet.currentPlayer.moveTo(x, y);
		(writer = PacketSender.getInstance()).writeCommand((byte) 86);
		writer.send();
		GameHelper.showLoading();
		this.rightCommand = this.waitMenu;
		GameHelper.clearKeys();
		return true;
	}

	public final void onPointerReleased(int x, int y) {
	}

	public final void tick() {
		CityScreen.getInstance().update();
		CityScreen.getInstance().tick();
		if (this.localAction.launched && !this.localAction.attached) {
			// No input in time counts as input 0
			if (this.inputCount < this.inputSequence.length && System.currentTimeMillis() - this.lastInputTime > this.timeLimit) {
				this.recordInput(0);
			}

			// idleTimer starts at 2, so grabAnchor(1) first runs on the third tick (2, 1, 0, then
			// -1) and, since the timer is reset to 0, again on every tick after that.
			if (GameMidlet.currentPlayer.kind == 2) {
				--this.idleTimer;
				if (this.idleTimer < 0) {
					this.idleTimer = 0;
					this.localAction.grabAnchor(1);
				}
			}
		}

	}

	public final void onKeyPressed(int keyCode) {
		if (this.localAction.launched && !this.localAction.attached) {
			// Keys '2', '4', '6' and '8' (codes 50 to 56) are latched at keyStates indices 2, 4, 6
			// and 8 and fall through to the same return; every other key is swallowed while the
			// sequence runs.
			switch(keyCode) {
			case 50:
			case 52:
			case 54:
			case 56:
				GameHelper.keyStates[keyCode - 48] = true;
			default:
				return;
			}
		} else if (keyCode <= -5) {
			// The soft keys are this screen's commands, not the city's.
			super.onKeyPressed(keyCode);
		} else {
			CityScreen.getInstance().onKeyPressed(keyCode);
		}
	}

	public final void update() {
		if (this.localAction.launched && !this.localAction.attached) {
			// Only one key counts per update, checked in the order 2, 4, 6, 8, and the codes
			// differ from the keys: key 4 records 1 and key 2 records 2.
			if (GameHelper.isKeyPressed(2)) {
				this.recordInput(2);
			} else if (GameHelper.isKeyPressed(4)) {
				this.recordInput(1);
			} else if (GameHelper.isKeyPressed(6)) {
				this.recordInput(3);
			} else if (GameHelper.isKeyPressed(8)) {
				this.recordInput(4);
			}
		}

		super.update();
	}

	private void recordInput(int input) {
		this.lastInputTime = System.currentTimeMillis();
		// Inputs past the end of the array are counted but not stored.
		if (this.inputCount < this.inputSequence.length) {
			this.inputSequence[this.inputCount] = (byte) input;
		}

		++this.inputCount;
		if (GameMidlet.currentPlayer.kind != 2) {
			this.localAction.grabAnchor(0);
			this.idleTimer = 2;
		}

		// Sequence complete: send it to the server
		if (this.inputCount >= this.inputSequence.length) {
			this.localAction.grabAnchor(0);
			// Setting attached ends sequence handling in tick, update, onKeyPressed and paint, so
			// later keys or timeouts cannot change the array once it is sent.
			this.localAction.attached = true;
			PacketSender.getInstance().sendBytes(this.inputSequence);
			GameHelper.showLoading();
		}

	}

	public final void paint(Graphics graphics) {
		CityScreen.getInstance().paint(graphics);
		if (this.localAction.launched && !this.localAction.attached && this.timeLimit != -1) {
			Graphics g = graphics;
			TimedSequenceScreen screen = this;
			GameHelper.paintLayer(g);
			g.translate(-Camera.getInstance().offsetX, -Camera.getInstance().offsetY);
			g.setColor(8575990);
			if (screen.frames != null && screen.inputCount < screen.frames.length) {
				if (System.currentTimeMillis() - screen.lastInputTime > 50L) {
					g.setColor(1423411);
				} else {
					g.setColor(15612731);
				}

				g.fillRoundRect(screen.targetX - 1, screen.targetY * Scale.scale - 1, screen.frames[screen.inputCount].getWidth() + 2, screen.frames[screen.inputCount].getHeight() + 2, 5, 5);
				g.drawImage(screen.frames[screen.inputCount], screen.targetX, screen.targetY * Scale.scale, 0);
			}
		}

		super.paint(graphics);
	}

	/**
	 * Replaces any Rope already held for that player, and the local player's new Rope also becomes
	 * localAction. A player of kind 2 has the Rope attached at once; other remote players get it
	 * with owner set and pendingReset raised.
	 */
	public final void addAction(int id) {
		Stage stage;
		if ((stage = Prefs.findPlayer(id)) != null) {
			Stage owner = stage;
			TimedSequenceScreen screen = this;
			Rope existing;
			if ((existing = findAction(owner.id)) != null) {
				CityScreen.effects.removeElement(existing);
			}

			Rope rope = new Rope();
			if (owner.id == GameMidlet.currentPlayer.id) {
				GameHelper.hideLoading();
				screen.localAction = rope;
			} else {
				rope = new Rope();
			}

			CityScreen.effects.addElement(rope);
			if (owner.kind != 2) {
				if (owner.id != GameMidlet.currentPlayer.id) {
					rope.owner = owner;
					rope.pendingReset = true;
				}

			} else {
				rope.attachTo(owner);
			}
		}
	}

	/**
	 * Ignored unless the player's Rope exists, has a nonzero grounded value, is not yet launched
	 * and has an owner of kind 13 or 2; launching sets the owner to kind 2, so stopAction keeps
	 * this Rope instead of removing it.
	 */
	public final void startSequence(int id, int itemId, short limit, byte[][] images) {
		Rope rope;
		if ((rope = findAction(id)) != null && rope.grounded != 0) {
			if (rope.owner.kind != 13 && rope.owner.kind != 2 || rope.launched) {
				return;
			}

			rope.launched = true;
			rope.grabAnchor(0);
			rope.owner.kind = 2;
			rope.heldItemId = itemId;
			if (limit != -1) {
				GameHelper.showFloatingText(Strings.sequenceStartText, rope.owner.x, rope.owner.y - 60, 1, -1);
			}

			if (id == GameMidlet.currentPlayer.id) {
				this.lastInputTime = System.currentTimeMillis();
				this.inputCount = 0;
				this.idleTimer = 2;
				this.frames = new Image[images.length];
				this.inputSequence = new byte[images.length];

				for(int index = 0; index < this.frames.length; ++index) {
					this.frames[index] = Random.createImage(images[index]);
				}

				this.timeLimit = limit;
				// The marker sits 30 px above the second-to-last draw point of localAction, so
				// that Rope needs at least two segments by now.
				this.targetX = this.localAction.drawPoints[this.localAction.segmentCount - 2].x;
				this.targetY = this.localAction.drawPoints[this.localAction.segmentCount - 2].y - 30;
				// With no time limit one 0 is recorded at once, and with a single image that
				// already completes and sends the sequence.
				if (limit == -1) {
					this.recordInput(0);
				}
			}
		}

	}

	public final void stopAction(int id, int itemId) {
		Rope rope;
		if ((rope = findAction(id)) != null) {
			if (rope.owner.kind != 2 && rope.owner.kind != 13) {
				CityScreen.effects.removeElement(rope);
			} else {
				if (itemId < 0) {
					GameHelper.showFloatingText(Strings.sequenceFailText, rope.owner.x, rope.owner.y - 60, 1, -1);
				}

				rope.heldItemId = itemId;
				rope.pendingReset = true;
				rope.grabAnchor(0);
				if (rope.owner.id == GameMidlet.currentPlayer.id) {
					this.rightCommand = this.activeMenu;
					GameHelper.hideLoading();
				}
			}
		}

	}

	/**
	 * A linear scan that returns the first Rope whose owner has the id, or null; every element of
	 * CityScreen.effects must be a Rope with a non-null owner, or the cast or owner read fails.
	 */
	public static Rope findAction(int id) {
		for (int index = 0; index < CityScreen.effects.size(); ++index) {
			Rope rope;
			if ((rope = (Rope) CityScreen.effects.elementAt(index)).owner.id == id) {
				return rope;
			}
		}

		return null;
	}

	public final void removeAction(int id) {
		Rope rope = findAction(id);
		if (id == GameMidlet.currentPlayer.id) {
			this.leftCommand = this.idleMenu;
			this.rightCommand = this.waitMenu;
			GameHelper.hideLoading();
		}

		if (rope != null) {
			Item item;
			if (rope.heldItemId > 0 && (item = Registry.get((short) rope.heldItemId)) != null) {
				Stats region;
				// Crops the item's icon region from its image set with every coordinate scaled: a
				// 16 by 16 region at (2, 3) at scale 2 is cut at (4, 6) as 32 by 32.
				Image icon = Image.createImage(Registry.getImageSet((region = Registry.itemFrames[item.iconIndex]).imageId).image, region.x * Scale.scale, region.y * Scale.scale, region.width * Scale.scale, region.height * Scale.scale, 0);
				GameHelper.showFloatingImage(1, rope.owner.x, rope.owner.y + rope.owner.height - 50, icon, -1);
			}

			CityScreen.effects.removeElement(rope);
		}

	}

	/**
	 * Success widens the camera margin to a third of the screen width, compared with the tenth set
	 * by endAction; failure shows the message with this screen passed along.
	 */
	public final void onResult(boolean success, String message) {
		if (success) {
			this.localAction.reset();
			this.leftCommand = this.idleMenu;
			this.refreshCommands();
			Camera.setMargin(GameHelper.screenWidth / 3);
			GameHelper.hideLoading();
		} else {
			GameHelper.showMessage(message, 0, this);
		}

	}

	/**
	 * Choice 0 runs endAction without the refresh request that command 2 adds.
	 */
	public final void onMenuCommand(int choice) {
		switch(choice) {
		case 0:
			this.endAction();
			break;
		default:
		}
	}
}
