package main;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Actor;
import unnamed.AvatarSprite;
import unnamed.GameController;
import unnamed.GameMessageHandler;
import unnamed.ItemStats;
import unnamed.LoadingScreen;
import unnamed.MusicPlayer;

/**
 * The MIDlet: builds the canvas and the game state, shows the loading screen, starts the frame loop
 * and connects to the server. Also holds the local player and the other per-session objects.
 */
public class GameMidlet extends MIDlet {
	/** The MIDlet itself, for Display, platformRequest, getAppProperty and exit. */
	public static GameMidlet midlet;
	/** The local player. */
	public static Actor currentPlayer;
	/** The loadout preview character (LoadoutScreen), apart from the player. */
	public static AvatarSprite avatar;
	/** The player's needs (health, energy, ...), as last sent by the server. */
	public static ItemStats stats;
	/** The item list waiting to be shown in the inventory log. */
	public static Vector pendingList;
	/** The navigation state chosen by Navigator.navigate. */
	public static int state;
	public static GameController game;

	// startApp runs again after pauseApp; the game is built only once.
	private boolean started;

	protected void startApp() {
		// A resume starts a new loop thread; the one pauseApp stopped ends on its own.
		if (this.started) {
			// Back from pauseApp: run the loop and reconnect.
			GameHelper.start();
			game.connect();
			return;
		}

		this.started = true;
		midlet = this;
		// Assigned before init, which reads the sizes from it.
		GameHelper.canvas = new GameHelper();
		GameHelper.init();
		currentPlayer = new Actor();
		stats = new ItemStats();
		avatar = new AvatarSprite();
		game = GameController.getInstance();
		GameMessageHandler.install();
		// The loading screen is current before the canvas is shown and the loop starts, so the
		// first frame has a screen to draw.
		LoadingScreen.instance.show();
		Display.getDisplay(this).setCurrent(GameHelper.canvas);
		GameHelper.start();
		game.connect();
	}

	protected void pauseApp() {
		shutDown();
	}

	protected void destroyApp(boolean unconditional) {
		shutDown();
	}

	// Stops the frame loop, closes the connection and frees the music player.
	private static void shutDown() {
		// Pause and destroy shut down alike; startApp undoes a pause by starting the loop and
		// connecting again.
		GameHelper.stop();
		GameController.getInstance().disconnect();
		MusicPlayer.getInstance().release();
	}
}
