/*
 * Shows a toast with the given message and duration, using the activity passed to the UiThreadTask
 * constructor, each time execute runs.
 */
package us.evveno.android.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Task that displays a toast message.
 */
public class ToastMessage extends UiThreadTask {
    
    private CharSequence message;
    private int duration;
    
    public ToastMessage(Activity activity, CharSequence message, int duration) {
        super(activity);
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void execute() {
        Toast.makeText(activity, message, duration).show();
    }
}
