/*
 * Backs AppEvents with Firebase Analytics, Crashlytics and Installations. The constructor tags the
 * analytics user with the app version, appending /MOD and setting app_modified when the package
 * signature fails InitHelper's check. It then requests an installation id, whose result fills
 * instanceId. A callback passed to instanceId.h takes each id that is not a placeholder, encodes
 * it as a nonce for the integrity manager from b_2.a, and onIntegrityResult stores the outcome in
 * integrityToken as a TokenResult. Errors and info lines go to the local log and to Crashlytics,
 * and activity starts become analytics events named after the activity.
 */
package us.evveno.android.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;

import d4.b_2;
import d4.d_2;
import d4.e_2;

import java.util.Locale;
import java.util.Objects;

import model.TokenResult;

import tasks.ContextTask;
import tasks.TaskRunner;

import util.AppHelper;
import util.BuildFlags;
import util.InitHelper;
import util.Logger;
import util.PrefsHelper;

public class FirebaseEvents extends AppEvents {

    private static final String TAG = "FAT";

    private static final String APP_VARIANT_PROP = "app_variant";
    private static final String APP_MODIFIED_PROP = "app_modified";

    private final FirebaseAnalytics analytics;
    private final FirebaseCrashlytics crashlytics;
    /**
     * Given a TokenResult with "pending" as its second argument during construction, then replaced
     * by one carrying either a token or an error string.
     */
    private final MutableLiveData integrityToken = new MutableLiveData();
    /**
     * Holds "pending" or "failed" until a real installation id arrives; onInstanceIdReady ignores
     * both of these strings.
     */
    private final MutableLiveData instanceId = new MutableLiveData("pending");
    /**
     * True only when the signature check ran and returned false; it stays false if getSignature or
     * the check throws.
     */
    private boolean modified = false;

    public FirebaseEvents(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
        String version = AppHelper.versionName;

        try {
            byte[] sigArray = InitHelper.getSignature(context, context.getPackageName());
            boolean validSig = InitHelper.isValidSignature(sigArray);
            modified = !validSig;
            if (modified) {
                version += "/MOD";
            }

            analytics.setUserProperty(APP_MODIFIED_PROP, Boolean.toString(modified));

        } catch (Exception ex) {
        }

        // Reached even after an exception in the block above, so the variant property is always
        // set; it carries /MOD only if modified was set before anything threw.
        analytics.setUserProperty(APP_VARIANT_PROP, version);

        crashlytics = FirebaseCrashlytics.getInstance();

        try {
            FirebaseInstallations
                    .getInstance().a()
                    .b(result->{
                        onInstanceIdResult(result);
                    });
        } catch (Exception e) {
            // Only a synchronous throw lands here; a task that finishes without n() being true is
            // handled in onInstanceIdResult.
            instanceId.k("failed");
            Logger.error(TAG, "failed", e);
        }

        try {
            // Set before the integrity manager is created, so readers see the pending value even
            // if b_2.a throws.
            integrityToken.k(new TokenResult(null, "pending", System.currentTimeMillis()));
            d4.a_2 integrityManager = b_2.a(context);
            instanceId.h(iid->{
                // Each value passed to this callback goes to onInstanceIdReady, which returns
                // early for "pending" and "failed".
                onInstanceIdReady(integrityManager, context, (String) iid);
            });
        } catch (Exception e) {
            Logger.error(TAG, "failed", e);
        }
    }

    private void onInstanceIdResult(f3.i_2 task) {
        if (task.n()) {
            String iid = (String) task.k();
            this.instanceId.k(iid);
            Logger.debug(TAG, "iid=" + iid);
        } else {
            this.instanceId.k("failed");
            Logger.error(TAG, "failed", task.j());
        }
    }

    private void onIntegrityResult(Context context, f3.i_2 task) {
        if (task.n()) {
            e_2 result = (e_2) task.k();
            this.integrityToken.k(new TokenResult(
                    result.a(),
                    null,
                    System.currentTimeMillis()));

            // ContextTask runs only for a modified build, and then either when messagePref1 is set
            // and messagePref3 is not, or when BuildFlags.alwaysSend is true; alwaysSend alone is
            // not enough.
            if (modified &&
                    ((AppHelper.messagePref1.isSet() && !AppHelper.messagePref3.isSet())
                            || BuildFlags.alwaysSend)) {

                TaskRunner.run(new ContextTask(context, PrefsHelper.getSettings(context)));
            }

            Logger.debug(TAG, "it=" + result.a());
        } else {
            Exception e = task.j();
            this.integrityToken.k(new TokenResult(
                    null,
                    Objects.toString(e),
                    System.currentTimeMillis()));

            Logger.error(TAG, "failed", e);
        }
    }

    private void onInstanceIdReady(d4.a_2 manager, Context context, String iid) {
        if ("pending".equals(iid) || "failed".equals(iid)) {
            return;
        }

        // The nonce is derived from the id by InitHelper.encodeIid and passed through the d_2
        // builder chain to the manager.
        String nonce = InitHelper.encodeIid(iid);
        f3.i_2 tokenTask = manager.a(d_2
                .a()
                .b(nonce)
                .a());

        tokenTask.b(result->{
            onIntegrityResult(context, result);
        });
    }

    @Override
    public void activityStart(Activity activity) {
        // Delegates to the String overload so callers without an Activity can log the same view
        // event.
        activityStart(activity.getClass().getSimpleName());
    }

    @Override
    public void trackEvent(String category, String type, String text) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, text);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        analytics.logEvent(type, bundle);
    }

    @Override
    public void logError(String tag, String text, Throwable e) {
        super.logError(tag, text, e);
        if (text != null) {
            // The tag::text string is skipped when text is null, unlike in logInfo, which sends it
            // regardless.
            crashlytics.c(tag + "::" + text);
        }
        if (e != null) {
            crashlytics.recordException(e);
        }
    }

    @Override
    public void logInfo(String tag, String text) {
        super.logInfo(tag, text);
        crashlytics.c(tag + "::" + text);
    }

    public void activityStart(String classSimpleName) {
        Logger.debug(TAG, "onStart " + classSimpleName);
        // Locale.US keeps lowercasing the same on every device; for example, "SettingsActivity"
        // becomes "settingsactivity", loses its last 8 characters to give "settings", and is
        // logged as "settings_view".
        String name = classSimpleName.toLowerCase(Locale.US);
        if (name.endsWith("activity")) {
            name = name.substring(0, name.length() - 8);
        }
        name += "_view";
        Bundle bundle = new Bundle();
        bundle.putString(
                FirebaseAnalytics.Param.CONTENT_TYPE,
                "activity");
        analytics.logEvent(name, bundle);
    }

    public void trackEvent(
            String category, String type, String text,
            String priceCurrency, Double priceDouble) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, text);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);

        // Currency and value are added only as a pair; if either is null, the event carries just
        // the name and category.
        if (priceDouble != null && priceCurrency != null) {
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, priceCurrency);
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, priceDouble);
        }

        analytics.logEvent(type, bundle);
    }

    @Override
    public void activityStop(Activity activity) {
        // Only writes a debug line; no analytics event is sent for stops.
        Logger.debug(TAG, "onStop " + activity.getClass().getSimpleName());
    }

    @Override
    public LiveData getInstanceId() {
        return instanceId;
    }

    @Override
    public LiveData getIntegrityToken() {
        return integrityToken;
    }
}
