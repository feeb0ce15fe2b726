package unnamed;

import main.GameHelper;

/**
 * Pointer input still waiting to be handled.
 */
public final class TouchState {
	/** Forgets the pending tap and any drag, so an old tap cannot move the cursor later. */
	public static void clear() {
		GameHelper.pointerPressed = false;
		GameHelper.pointerReleased = false;
		Scale.dragging = false;
	}
}
