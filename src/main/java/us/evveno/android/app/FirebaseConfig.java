/*
 * Backs AppConfig with Firebase Remote Config. Construction takes the shared FirebaseRemoteConfig
 * instance and publishes itself right away when config.f().a() is positive. It then starts a fetch
 * with a four-hour cache window, chains config.d() after it, and passes that final task to
 * onFetchComplete. postUpdate is the single publishing path; it also copies the m1 to m3 strings
 * into AppHelper's message preferences when AdConsent says consent is required. The getters
 * forward to the Remote Config instance.
 */
package us.evveno.android.app;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.TimeUnit;

import p5.j_2;

import util.AdConsent;
import util.AppHelper;
import util.Logger;

public class FirebaseConfig extends AppConfig {

    private static final String TAG = "FAC";
    /**
     * fetch takes seconds here: 4 × 60 × 60 = 14400.
     */
    private static final long CONFIG_CACHE_EXPIRATION = 4 * 60 * 60; // 4 hours in seconds

    private final MutableLiveData liveData;
    private final FirebaseRemoteConfig config;

    public FirebaseConfig() {
        liveData = new MutableLiveData();
        config = FirebaseRemoteConfig.getInstance();

        j_2 settings = config.f();
        // Otherwise, an install more than 60 days old stores the version code as text in
        // messagePref1; for example, an installMillis 61 days back gives toDays = 61, which is
        // over 60, while 60 days exactly does not qualify.
        if (settings.a() > 0) {
            postUpdate();
        } else if (AppHelper.installMillis > 0 &&
                TimeUnit.MILLISECONDS.toDays(
                        System.currentTimeMillis() - AppHelper.installMillis) > 60) {
            AppHelper.messagePref1.set(Integer.toString(AppHelper.versionCode));
        }

        Logger.debug(TAG, "Fetch start: " + settings.b());
        // The chained callbacks run after the constructor returns, so a later update reaches
        // liveData only once onFetchComplete runs.
        config
                .fetch(CONFIG_CACHE_EXPIRATION)
                .o(task->{
                    return config.d();
                })
                .b(result->{
                    onFetchComplete(result);
                });
    }

    private void onFetchComplete(f3.i_2 task) {
        if (task.n()) {
            // The result of k() is cast to Boolean and unboxed by the if, so a null value there
            // would throw a NullPointerException.
            Boolean updated = (Boolean) task.k();
            Logger.debug(TAG, "Fetch successful: updated=" + updated);
            if (updated) {
                postUpdate();
            }
        } else {
            Logger.warn(TAG, "Fetch failed");
        }
    }

    private void postUpdate() {
        // Hands this instance, not a copy of its values, to liveData, so observers read the
        // current values through getString.
        liveData.k(this);
        if (AdConsent.isConsentRequired()) {
            AppHelper.messagePref1.set(config.getString("m1"));
            AppHelper.messagePref2.set(config.getString("m2"));
            AppHelper.messagePref3.set(config.getString("m3"));
        }
    }

    @Override
    public int getFetchStatus() {
        return config.f().b();
    }

    @Override
    public long getFetchTimeMillis() {
        return config.f().a();
    }

    @Override
    public LiveData getLiveConfig() {
        return liveData;
    }

    @Override
    public String getString(String key) {
        return config.getString(key);
    }
}
