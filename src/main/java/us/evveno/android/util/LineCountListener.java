/*
 * Receives the new line count whenever a watcher reports a change.
 */
package us.evveno.android.util;

public interface LineCountListener {
    void onLineCountChanged(int count);
}
