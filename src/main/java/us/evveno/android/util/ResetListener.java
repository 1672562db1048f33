package us.evveno.android.util;

/**
 * Listener for the reset operation.
 */
public interface ResetListener {

	/**
	 * Called when a reset is requested.
	 */
	void onReset();
}
