/*
 * Reports activity views and custom events to Firebase Analytics as an ActivityCallbacks
 * implementation. The constructor tags the user with the app variant. It enables collection only
 * when a package signature matches a known key; any failure during that check leaves the
 * collection setting unchanged. onAttach turns the activity's simple class name into a view event
 * through onEvent.
 */
package us.evveno.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Locale;

public class FirebaseTracker extends ActivityCallbacks {

    private final FirebaseAnalytics analytics;

    public FirebaseTracker(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.setUserProperty("app_variant", Environment.variant);

        try {
            String[] keys = SignatureVerifier.getPackageSignatures(
                    context,
                    context.getPackageName());
            boolean isAccepted = SignatureVerifier.isKnownSignature(keys);
            analytics.setAnalyticsCollectionEnabled(isAccepted);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onAttach(Activity activity) {
        String className = activity.getClass().getSimpleName();
        onEvent(className);
    }

    @Override
    public void onDetach(Activity activity) {
    }

    @Override
    public void onEvent(String category) {
        // For example, MainActivity becomes mainactivity, the activity suffix is stripped to leave
        // main, and the logged event is main_view. Locale.US keeps the lowercasing independent of
        // the device language.
        String key = category.toLowerCase(Locale.US);
        if (key.endsWith("activity")) {
            key = key.substring(0, key.length() - "activity".length());
        }
        key =  key + "_view";

        Bundle params = new Bundle();
        params.putString("content_type", "activity");
        analytics.logEvent(key, params);
    }

    @Override
    public void onSend(Context context, String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("item_name", label);
        params.putString("item_category", category);
        analytics.logEvent(action, params);
    }

    @Override
    public String getLabel(Context context) {
        String id;

        try {
            // On failure the error is logged and null is returned.
            id = FirebaseInstanceId.getInstance().getId();
        } catch (Exception e) {
            LogHelper.error("", e.getMessage(), e);
            id = null;
        }

        return id;
    }

}
