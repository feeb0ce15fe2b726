package unnamed;

/**
 * Background music. No screen starts a tune in this build, so there is never a player to stop or
 * free; the calls on logout and exit are kept for that case.
 */
public final class MusicPlayer {
	private static MusicPlayer instance;

	/**
	 * Created on first use. Stop and release have empty bodies, so they may be called at any time.
	 */
	public static MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}

		return instance;
	}

	public final void stop() {
	}

	public final void release() {
	}
}
