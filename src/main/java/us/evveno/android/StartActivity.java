/*
 * Abstract launch screen whose subclasses supply prepareInBackground and shouldSkipStart. The
 * first onStart runs them through a SplashTask. After that task has set Environment.isTablet,
 * later starts decide on the main thread or simply finish. Environment.isLicensed records that
 * startup completed: it is reset on a fresh create, restored from the started key after recreation
 * and saved back in onSaveInstanceState.
 */
package us.evveno.android;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.app.Activity;

import us.evveno.android.task.TaskGuard;
import us.evveno.android.util.Environment;
import us.evveno.android.util.LogHelper;

public abstract class StartActivity extends Activity {
    
    private SplashTask startupTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.info("StartActivity", "onCreate: " + savedInstanceState);
        super.onCreate(savedInstanceState);
        
        
        if (savedInstanceState != null) {
            Environment.isLicensed = savedInstanceState.getBoolean("started", false);
        } else {
            Environment.isLicensed = false;
        }
    }

    @Override
    protected void onStart() {
        LogHelper.info("StartActivity", "onStart");
        super.onStart();

        Environment.isUpgraded = false;
        boolean isDowngrade = Boolean.FALSE;
        
        // Starts a task until SplashTask has set isTablet; after that, no new task is started.
        if (!Environment.isTablet || isDowngrade) {
            // run the startup work in the background
            startupTask = new SplashTask(this);
            TaskGuard.execute(startupTask);
            
        } else {
            // Startup not yet recorded: decide here without a task, then record it. Once it is
            // recorded, a return to this screen finishes it at once.
            if (!Environment.isLicensed) {
                if (shouldSkipStart()) {
                    finish();
                }
                Environment.isLicensed = true;
                
            } else {
                // leave the start screen
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("started", Environment.isLicensed);
    }

    @Override
    protected void onResume() {
        LogHelper.info("StartActivity", "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogHelper.info("StartActivity", "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogHelper.info("StartActivity", "onStop");
        if (startupTask != null && startupTask.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(false) does not interrupt work already running; it keeps onWorkFinished from
            // running, so isLicensed stays unset.
            startupTask.cancel(false);
        }
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        LogHelper.info("StartActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogHelper.info("StartActivity", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Runs on the background thread, while shouldSkipStart runs on the main thread.
     */
    public abstract void prepareInBackground();
    public abstract boolean shouldSkipStart();

}
