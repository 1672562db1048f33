/*
 * Keeps a list preference's summary showing the label of the chosen entry, optionally placed into
 * a format string, and always accepts the change.
 */
package us.evveno.android.frac;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;

import us.evveno.android.SettingsActivity2;

final class PreferenceSummaryListener implements Preference.OnPreferenceChangeListener {
    private Context context;
    private int summaryResId;

    public PreferenceSummaryListener(Context context, int summaryResId) {
        this.context = context;
        this.summaryResId = summaryResId;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        CharSequence label = SettingsActivity2.findEntry((ListPreference)preference, newValue.toString());
        // A resource id of 0 or below shows the bare entry label; any other id is used as a format
        // string whose argument is the label.
        if (summaryResId > 0)
            label = context.getString(summaryResId, label);
        preference.setSummary(label);
        return true;
    }
}
