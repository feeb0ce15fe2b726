package main;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import stubs.GameServer;

/**
 * Test rig: the stand-in server on a free loopback port and the real MIDlet in this JVM
 * (MicroEmulator Headless, system class loader), plus a raw second player speaking the frame.
 */
public final class GameRig {
	public static GameServer server;

	/** Starts the server and the game as user "player1"; returns once the city is shown. */
	public static void start() throws Exception {
		start("player1");
	}

	public static void start(String user) throws Exception {
		start(user, false);
	}

	/**
	 * As start(user), on the keypad device when keypad is set (no pointer events, so the game picks
	 * keypad mode); the account is made with hero type 1, so the city follows the login.
	 */
	public static void start(String user, boolean keypad) throws Exception {
		server = new GameServer(0);
		server.setNewHeroType(1);
		launch(user, keypad);
		waitFor("the city", () -> GameHelper.currentScreen == unnamed.CityScreen.getInstance() && GameHelper.loadState == 1);
	}

	/** Starts the server made by the caller and the MIDlet, logging in as user. */
	public static void launch(String user, boolean keypad) throws Exception {
		server.start();
		System.setProperty("game.server", "localhost:" + server.getPort());
		System.setProperty("game.user", user);
		org.microemu.app.Headless.main(keypad
				? new String[] { "--appclassloader", "system", "--rms", "memory", "--device", "org/microemu/device/default/keypad.xml", "main.GameMidlet" }
				: new String[] { "--appclassloader", "system", "--rms", "memory", "main.GameMidlet" });
	}

	/** Polls until the condition holds on a settled frame, failing after 10 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			synchronized (GameHelper.lock) {
				if (condition.getAsBoolean()) {
					return;
				}
			}
			pause(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Runs code on the game state between two frames. */
	public static void onGame(Runnable r) {
		synchronized (GameHelper.lock) {
			r.run();
		}
	}

	/** A key press as the emulator delivers it (-6/-7 soft keys, -5 fire, -1..-4 arrows). */
	public static void key(int code) {
		GameHelper.canvas.keyPressed(code);
		pause(120);
	}

	public static void tap(int x, int y) {
		GameHelper.canvas.pointerPressed(x, y);
		GameHelper.canvas.pointerReleased(x, y);
		pause(120);
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** A second player: a raw socket that logs in and collects the frames it receives. */
	public static final class Peer {
		private final Socket socket;
		private final DataOutputStream out;
		public final Vector frames = new Vector();
		public int id;

		public Peer(String user) throws IOException {
			socket = new Socket("localhost", server.getPort());
			out = new DataOutputStream(socket.getOutputStream());
			final DataInputStream in = new DataInputStream(socket.getInputStream());
			Thread reader = new Thread(() -> {
				try {
					while (true) {
						byte type = in.readByte();
						byte[] data = new byte[in.readInt()];
						in.readFully(data);
						synchronized (frames) {
							frames.addElement(new Object[] { Byte.valueOf(type), data });
						}
					}
				} catch (IOException e) {
				}
			});
			reader.setDaemon(true);
			reader.start();
			send(1, w -> w.writeUTF(user));
			id = new DataInputStream(new java.io.ByteArrayInputStream(expect(1))).readInt();
		}

		public interface Body {
			void write(DataOutputStream w) throws IOException;
		}

		public void send(int type, Body body) throws IOException {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			body.write(new DataOutputStream(buffer));
			synchronized (out) {
				out.writeByte(type);
				out.writeInt(buffer.size());
				out.write(buffer.toByteArray());
				out.flush();
			}
		}

		/** Waits for the next frame of this type (dropping earlier ones of it) and returns its payload. */
		public byte[] expect(int type) {
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				synchronized (frames) {
					for (int i = 0; i < frames.size(); ++i) {
						Object[] f = (Object[]) frames.elementAt(i);
						if (((Byte) f[0]).byteValue() == (byte) type) {
							frames.removeElementAt(i);
							return (byte[]) f[1];
						}
					}
				}
				pause(20);
			}
			throw new AssertionError("no frame " + type);
		}

		public void close() throws IOException {
			socket.close();
		}
	}
}
