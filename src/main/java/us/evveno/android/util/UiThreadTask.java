/*
 * Lets a subclass run execute on an activity's UI thread through post, logging any runtime
 * exception from scheduling or from execute instead of throwing it.
 */
package us.evveno.android.util;

import android.app.Activity;
import android.util.Log;

/**
 * An execute on user interface thread task
 */
public abstract class UiThreadTask implements Runnable {
    protected Activity activity;

    public UiThreadTask(Activity activity) {
        this.activity = activity;
    }

    public boolean post() {
        try {
            // Returns true once the task is queued, not once execute has finished.
            activity.runOnUiThread(this);
            return true;
        } catch (RuntimeException ex) {
            logError(ex);
            return false;
        }
    }

    @Override
    public void run() {
        try {
            execute();
        } catch (RuntimeException ex) {
            logError(ex);
        }
    }

    public void logError(Exception e) {
        Log.w("RunOnUIThread", "Failed: " + e.getMessage(), e);
    }

    public abstract void execute();
}
