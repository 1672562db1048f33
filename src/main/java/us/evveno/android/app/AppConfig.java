/*
 * Supplies remote configuration values through a default implementation that reports zero fetch
 * status and time, an empty string for every key, and a shared LiveData that nothing here ever
 * sets. The nested startup initializer reads a class name from a string resource, maps "firebase"
 * to FirebaseConfig, and builds that class through its no-argument constructor. If loading or
 * construction throws one of the caught exceptions, it falls back to this default.
 */
package us.evveno.android.app;

import us.evveno.android.frac.R;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Collections;
import java.util.List;


public class AppConfig {

    /**
     * One object shared by every default instance; it is private and never given a value here, so
     * observers of getLiveConfig on the base class receive nothing.
     */
    private static final MutableLiveData emptyData;
    static {
        emptyData = new MutableLiveData();
    }

    public int getFetchStatus() {
        return 0;
    }

    public long getFetchTimeMillis() {
        return 0;
    }

    public LiveData getLiveConfig() {
        return emptyData;
    }

    /**
     * Returns an empty string rather than null for any key.
     */
    public String getString(String key) {
        return "";
    }

    public static class Initializer implements androidx.startup.Initializer<AppConfig> {
        @Override
        public AppConfig create(Context context) {
            String app_config = context.getResources().getString(R.string.app_config_class);
            if ("firebase".equals(app_config)) {
                app_config = "us.evveno.android.app.FirebaseConfig";
            }

            try {
                // Any resource value other than "firebase" is loaded as a fully qualified class
                // name, and newInstance needs an accessible no-argument constructor.
                Class clazz = context.getClassLoader().loadClass(app_config);
                return (AppConfig) clazz.newInstance();
            } catch (IllegalAccessException | InstantiationException |
                    ClassNotFoundException e) {
                // The error is printed rather than rethrown, so startup still gets a usable
                // instance; a ClassCastException is not in the catch list and would propagate.
                e.printStackTrace();
                return new AppConfig();
            }
        }

        @Override
        public List dependencies() {
            // No other initializers have to run before this one.
            return Collections.emptyList();
        }
    }
}
