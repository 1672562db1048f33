/*
 * Applies a locale override at process start and again after every configuration change. onCreate
 * records the device locale as language_country, then takes the override from
 * Environment.language, or from the stored preference when that is empty. applyLocaleByName splits
 * the "lang_country" string, and applyLocale installs it in the resources' configuration and as
 * the JVM default.
 */
package us.evveno.android.frac;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.Environment;

public class FracApplication extends Application {

    public static Locale currentLocale;
    /**
     * For example "en_US"; SettingsActivity uses it for the locale summary when no preference is
     * stored.
     */
    public static String languageCountry;

    public static String localeOverride;

    @Override
    public void onCreate() {
        super.onCreate();
        currentLocale = Locale.getDefault();
        // Captured before any override is applied, so it reflects the device setting.
        languageCountry = currentLocale.getLanguage() + "_" + currentLocale.getCountry();

        Environment.initialize(this);
        AppPreferences.initPrefsName();

        localeOverride = Environment.language;
        if (TextUtils.isEmpty(localeOverride)) {
            SharedPreferences prefs = AppPreferences.defaultPrefs(this);
            localeOverride = AppPreferences.getLocale(prefs);
        }
        if (!TextUtils.isEmpty(localeOverride)) {
            Resources res = getResources();
            applyLocaleByName(res, localeOverride);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied because a configuration change can bring back the system locale.
        if (!TextUtils.isEmpty(localeOverride)) {
            Resources res = getResources();
            applyLocaleByName(res, localeOverride);
        }
    }

    /**
     * For example, "pt_BR" gives language "pt" and country "BR", while "de" gives country "".
     * Nothing is updated when the current locale already has that language and, if a country was
     * given, that country.
     */
    public static void applyLocaleByName(Resources res, String lang_country) {
        String[] a = lang_country.split("_");
        String lang = a[0];
        String country = a.length > 1 ? a[1] : "";

        Configuration config = res.getConfiguration();
        Locale c = config.locale;
        if (c == null
                || !c.getLanguage().equals(lang)
                || (!TextUtils.isEmpty(country) && !c.getCountry().equals(country)))
        {
            Locale loc = new Locale(lang, country);
            applyLocale(res, config, loc);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void applyLocale(Resources res, Configuration config, Locale loc) {
        // A copy is changed, so the passed-in config is untouched; before API 17 the locale field
        // is set directly.
        Configuration conf = new Configuration(config);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.locale = loc;
        }
        else {
            conf.setLocale(loc);
        }
        Locale.setDefault(loc);
        res.updateConfiguration(conf, null);
    }
}
