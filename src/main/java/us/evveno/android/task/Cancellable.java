/*
 * Lets a running task be told to stop its own work.
 */
package us.evveno.android.task;

public interface Cancellable {

    void stop();
}
