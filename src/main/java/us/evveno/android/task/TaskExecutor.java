/*
 * Starts an AsyncTask on the shared thread pool instead of the serial executor.
 */
package us.evveno.android.task;

import android.os.AsyncTask;

final class TaskExecutor {

    public static AsyncTask<Void, ?, ?> execute(AsyncTask<Void, ?, ?> task) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
