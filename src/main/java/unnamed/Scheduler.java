package unnamed;

/**
 * Timed tasks of the session, dropped on logout. Nothing in this build schedules a task (timers
 * run in the frame loop), so there is nothing to drop yet.
 */
public final class Scheduler {
	private static Scheduler instance;

	public static Scheduler getInstance() {
		if (instance == null) {
			instance = new Scheduler();
		}

		return instance;
	}

	/**
	 * Called on logout; must stay harmless when no task exists.
	 */
	public final void clear() {
	}
}
