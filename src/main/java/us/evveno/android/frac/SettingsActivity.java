/*
 * Sets up the preference screen over the "frac" preference file: it inflates the screen, then
 * adjusts three entries using the current values. The locale list is filled, given a change
 * listener and summarised. The history-size entry is kept only on active devices, and the build
 * variant is added to the version summary.
 */
package us.evveno.android.frac;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import us.evveno.android.SettingsActivity2;
import us.evveno.android.frac.base.KeyboardResourceIds;
import us.evveno.android.frac.drawer.DrawerBaseAlt;
import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.DeviceRegistration;
import us.evveno.android.util.Environment;

public class SettingsActivity extends SettingsActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager preferenceManager = getPreferenceManager();
        // Must run before addPreferencesFromResource, so the inflated preferences read and write
        // the "frac" file.
        preferenceManager.setSharedPreferencesName("frac");
        addPreferencesFromResource(KeyboardResourceIds.settings);

        // These stored values only drive the summaries set below.
        SharedPreferences preferences = DrawerBaseAlt.defaultPrefs(this);
        configureLocalePreference(preferences, preferenceManager, this);
        configureHistorySizePreference(preferences, preferenceManager, this);
        configureVersionPreference(preferences, preferenceManager, this);
    }

    protected static void configureLocalePreference(SharedPreferences preferences, PreferenceManager preferenceManager, Activity act)
    {
        // On the "NOOK" variant, the vibration option is removed from the first category of the
        // "screen" preference screen.
        if ("NOOK".equals(Environment.variant)) {
            Preference vibration = preferenceManager.findPreference("vibrationFeedback");
            if (vibration != null) {
                PreferenceScreen screen = (PreferenceScreen) preferenceManager.findPreference("screen");
                PreferenceGroup category = (PreferenceGroup) screen.getPreference(0);
                category.removePreference(vibration);
            }
        }

        Preference preference = preferenceManager.findPreference("locale");
        if (preference != null) {
            ListPreference preferencePreference = (ListPreference) preference;

            populateLanguages(preferencePreference);

            // Locale changes are handled by a LocaleChangeListener bound to this activity.
            preferencePreference.setOnPreferenceChangeListener(new LocaleChangeListener(act));
            String locale = AppPreferences.getLocale(preferences);
            // With no saved locale, the device's language_country recorded by FracApplication
            // picks the summary entry.
            final CharSequence lang = findEntryLenient(preferencePreference,
                                                 TextUtils.isEmpty(locale) ? FracApplication.languageCountry : locale);
            preferencePreference.setSummary(lang);
        }
    }

    protected static void configureHistorySizePreference(SharedPreferences preferences,
                                                         PreferenceManager preferenceManager,
                                                         Context context)
    {
        ListPreference preference = (ListPreference) preferenceManager.findPreference("historySize");
        if (preference != null) {
            // On active devices the entry stays, with "20" as the summary fallback; on other
            // devices it is removed from the "calcSettings" group.
            if (DeviceRegistration.isActive() || Boolean.FALSE) {
                preference.setOnPreferenceChangeListener(new PreferenceSummaryListener(context, 0));
                String historySize = preferences.getString("historySize", "20");
                final CharSequence summary = findEntry(preference, historySize);
                preference.setSummary(summary);
            }
            else {
                Preference settings = preferenceManager.findPreference("calcSettings");
                if (settings != null) {
                    PreferenceGroup group = (PreferenceGroup) settings;
                    group.removePreference(preference);
                }
            }
        }
    }

    protected static void configureVersionPreference(SharedPreferences preferences,
                                                     PreferenceManager preferenceManager,
                                                     Context context)
    {
        if (!TextUtils.isEmpty(Environment.variant)) {
            Preference preference = preferenceManager.findPreference("versionName");
            if (preference != null) {
                String summary = preference.getSummary().toString();
                // The parenthesis check stops the variant from being added twice: a second call
                // finds the "(" and leaves the summary alone.
                if (summary.indexOf('(') == -1) {
                    summary += " (" + Environment.variant + ")";
                    preference.setSummary(summary);
                }
            }
        }
    }
}
