/*
 * No-op base for activity hooks: every method does nothing and getLabel returns null, so a
 * subclass overrides only the hooks it needs.
 */
package us.evveno.android.util;

import android.app.Activity;
import android.content.Context;

public class ActivityCallbacks {

    public void onAttach(Activity activity) {

    }

    public void onDetach(Activity activity) {

    }

    public String getLabel(Context context) {
        return null;
    }

    public void onEvent(String event) {

    }

    public void onSend(Context context, String subject, String text, String shareType) {

    }
}
