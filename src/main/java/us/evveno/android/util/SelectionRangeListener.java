/*
 * Receives the selection's start and end offsets when the selection end moves.
 */
package us.evveno.android.util;

public interface SelectionRangeListener {
	void onRangeChanged(int start, int end);
}
