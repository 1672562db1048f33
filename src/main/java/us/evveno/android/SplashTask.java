/*
 * Runs the activity's preparation for StartActivity off the main thread, sets the shared isTablet
 * flag, then pads the work to at least 300 ms from task creation. Back on the main thread, it
 * finishes the activity when shouldSkipStart says so and sets isLicensed.
 */
package us.evveno.android;

import android.os.AsyncTask;

import us.evveno.android.util.Environment;

public class SplashTask extends AsyncTask<Void, Void, Void> {
    
    final StartActivity activity;
    private long start = System.currentTimeMillis();
    

    public SplashTask(StartActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return work(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onWorkFinished(result);        
    }

    protected Void work(Void... params) {
        // do a background work
        activity.prepareInBackground();
        
        // Once this is set, StartActivity.onStart no longer launches a new task.
        Environment.isTablet = true;
        // wait a minimal time (MIN_TIME)
        final long MIN_TIME = 300;
        // Remaining padding: preparation taking 120 ms leaves a 180 ms sleep, while slower work
        // gives a negative wait and no sleep.
        long wait = MIN_TIME + start - System.currentTimeMillis();
        if (wait > 0) {
            try { 
                Thread.sleep(wait); 
            } catch (InterruptedException e) {
            }
        }
        
        return null;
    }    

    protected void onWorkFinished(Void param) {
        if (activity.shouldSkipStart()) {
            activity.finish();
        }
        Environment.isLicensed = true;
    }
    /**
     * Empty, so a task cancelled from StartActivity.onStop never runs onWorkFinished and leaves
     * isLicensed unset.
     */
    @Override
    protected void onCancelled() {
    }

}
