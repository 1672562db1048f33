/*
 * Cancels one given task when run, unless it has already finished or been cancelled; TaskGuard
 * posts it after the timeout.
 */
package us.evveno.android.task;

import android.os.AsyncTask;

final class TimeoutStopper implements Runnable {
    private final AsyncTask<?, ?, ?> task;

    public TimeoutStopper(AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.getStatus() != AsyncTask.Status.FINISHED && !task.isCancelled()) {
            TaskGuard.cancelTask(task);
        }
    }
}
