// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (no Firebase
// here): keeps the settings it is given and sends nothing; logEvent writes the event to the log
// (tag "FA", as the real SDK's debug logging does), saying whether collection is enabled.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        Log.v("FA", (collectionEnabled ? "Logging event: name=" : "Collection disabled, not sent: name=")
                + name + ", params=" + params);
    }
}
