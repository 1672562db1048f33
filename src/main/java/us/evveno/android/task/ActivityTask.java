/*
 * Base for runnable tasks that hold an activity, a target file location and preferences, which
 * subclasses must set before saveFileName records the directory's name as the last folder.
 */
package us.evveno.android.task;

import android.app.Activity;
import android.content.SharedPreferences;

import us.evveno.android.util.AppPreferences;

public abstract class ActivityTask implements Runnable {
    protected Activity activity;
    protected FileLocation fileLocation;
    protected SharedPreferences prefs;

    public void saveFileName() {
        AppPreferences.saveLastFolder(prefs, fileLocation.dir.getName());
    }
}
