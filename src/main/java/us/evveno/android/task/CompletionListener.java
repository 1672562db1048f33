/*
 * Callback a task invokes to signal that it has completed.
 */
package us.evveno.android.task;

public interface CompletionListener {

    void onComplete();
}
