/*
 * Starts AsyncTasks on the thread pool and bounds how long each may run: every started task gets a
 * delayed check that cancels it if it is still running. With cancelPrevious set, starting a task
 * first cancels the one started before it.
 */
package us.evveno.android.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

public class TaskGuard {
    /**
     * The no-argument Handler binds to the looper of the thread that creates the guard, and the
     * timeout checks then run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Only the latest task is remembered; earlier tasks are still covered by their own timeout
     * checks.
     */
    private AsyncTask<Void, ?, ?> runningTask;
    private int delayMillis;
    private boolean cancelPrevious;

    public TaskGuard(int delayMillis, boolean cancelPrevious) {
        this.delayMillis = delayMillis;
        this.cancelPrevious = cancelPrevious;
    }

    public synchronized void start(AsyncTask<Void, ?, ?> newTask) {
        if (cancelPrevious) {
            cancel();
        }
        runningTask = execute(newTask);
        // stops the task if it is still running after the delay
        handler.postDelayed(new TimeoutStopper(newTask), delayMillis);
    }

    public static AsyncTask<Void, ?, ?> execute(AsyncTask<Void, ?, ?> task) {
        return TaskExecutor.execute(task);
    }

    public synchronized void cancel() {
        if (runningTask != null && runningTask.getStatus() != AsyncTask.Status.FINISHED && !runningTask.isCancelled()) {
            cancelTask(runningTask);
        }
    }

    /**
     * Interrupts the task's thread and also calls stop on tasks that implement Cancellable.
     */
    protected static void cancelTask(AsyncTask<?, ?, ?> task) {
        Log.i("ThreadGuard", "stopping task");
        task.cancel(true);
        if (task instanceof Cancellable) {
            ((Cancellable) task).stop();
        }
    }
}
