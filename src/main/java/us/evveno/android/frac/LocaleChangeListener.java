/*
 * Applies a newly chosen app language from a list preference: it shows the chosen entry as the
 * summary, then either restores the current locale or forces the chosen one, logs the choice and
 * restarts at the main activity.
 */
package us.evveno.android.frac;

import android.app.Activity;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.TextUtils;

import us.evveno.android.SettingsActivity2;
import us.evveno.android.util.Defaults;
import us.evveno.android.util.Environment;

final class LocaleChangeListener implements Preference.OnPreferenceChangeListener {
    private Activity activity;

    public LocaleChangeListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Get the selected language
        String newLanguageCode = newValue.toString();
        boolean restoreLocale = false;

        preference.setSummary(SettingsActivity2.findEntry((ListPreference) preference, newLanguageCode));

        Resources resources = activity.getResources();

        // The current locale is restored when the value is empty, equals languageCountry, or is a
        // prefix of it that the list has no exact entry for; for example a current value "xx_YY"
        // and a choice "xx" with no "xx_YY" entry restores.
        if (TextUtils.isEmpty(newLanguageCode) ||
                newLanguageCode.equals(FracApplication.languageCountry) ||
                (FracApplication.languageCountry.startsWith(newLanguageCode) &&
                        ((ListPreference) preference).findIndexOfValue(FracApplication.languageCountry) == -1)
                )
            restoreLocale = true;

        if (restoreLocale) {
            FracApplication.localeOverride = "";
            FracApplication.applyLocale(resources, resources.getConfiguration(), FracApplication.currentLocale);
        } else {
            // Otherwise the chosen code is stored as the override and applied by name.
            FracApplication.localeOverride = newLanguageCode;
            FracApplication.applyLocaleByName(resources, newLanguageCode);
        }

        Defaults.defaultTracker.onSend(activity, "setting", "locale_set", newLanguageCode);

        Environment.startMainActivity(activity);

        // Returning true lets the preference store the new value.
        return true;
    }
}
