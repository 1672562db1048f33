/*
 * Reads and writes the app's SharedPreferences: a default file named by prefsName, optional
 * per-page files, the ad state with its keyed hash, device ids, check-in and folder markers, and
 * the FormatSettings built for a page. initPrefsName must run before any other method, because
 * every file lookup and the "frac" defaults in loadSettings use prefsName. The ad-state helpers
 * work with DeviceRegistration, which supplies the device key for the hash and reads the state
 * back in loadState.
 */
package us.evveno.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import us.evveno.settings.AngleUnit;
import us.evveno.settings.Format;
import us.evveno.settings.FormatSettings;
import us.evveno.settings.Grouping;
import us.evveno.settings.OutputFormat;
import us.evveno.settings.Rounding;
import us.evveno.settings.Sign;

import java.util.Locale;

public class AppPreferences {
    /**
     * Copied from Environment.preferencesName by initPrefsName and stays null until then.
     */
    private static String prefsName;

    public static void initPrefsName() {
        prefsName = Environment.preferencesName;
    }

    public static SharedPreferences defaultPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences(prefsName, 0);
    }

    public static SharedPreferences workspacePrefs(Context context, int page) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        // A page above 1 gets its own file named prefsName plus the page number, so if prefsName
        // were "calc", page 3 would read "calc3". This happens only when registration is active,
        // the environment is not unlocked and the default file has workspaceSettings set.
        // Otherwise every page shares the default file, which is always opened first to read that
        // flag.
        return (DeviceRegistration.isActive() && page > 1 && !Environment.isUnlocked &&
                prefs.getBoolean("workspaceSettings", false)) ?
            context.getSharedPreferences(prefsName + page, 0) : prefs;
    }

    public static boolean hasNoAdsState(final SharedPreferences defaultPrefs) {
        // True once any state has been saved, even a state that getNoAdsState would reject.
        return defaultPrefs.contains("noAdsState");
    }
    
    public static String getNoAdsState(final SharedPreferences defaultPrefs) {
        String state = defaultPrefs.getString("noAdsState", "visible");
        // A state whose third character is 'w' counts only if hashing it with the device key
        // matches the stored noAdsStateSec value. A mismatch or a missing hash falls back to
        // "visible", and all other states are returned unchecked. Stored states need at least
        // three characters for charAt(2).
        if (state.charAt(2) == 'w' &&
                !SignatureVerifier.hashStrings(DeviceRegistration.getDeviceKey(), state).equals(
                        defaultPrefs.getString("noAdsStateSec", ""))) {
            return "visible";
        }
        return state;
    }

    public static void putNoAdsState(final Editor edit, final String state) {
        // States whose third character is 't' or 'w' get a hash written alongside them, and any
        // other state removes the earlier hash.
        boolean reward = state.charAt(2) == 't' || state.charAt(2) == 'w';
        if (reward) {
            edit.putString("noAdsStateSec", SignatureVerifier.hashStrings(
                    DeviceRegistration.getDeviceKey(), state));
        } else {
            edit.remove("noAdsStateSec");
        }
        edit.putString("noAdsState", state);
    }

    public static void saveNoAdsState(
            final SharedPreferences prefs, final String state) {
        Editor edit = prefs.edit();
        putNoAdsState(edit, state);
        // apply changes the in-memory values at once and writes them to disk in the background.
        edit.apply();
    }

    public static void saveDeviceIds(final SharedPreferences prefs,
            final String did, final String hash) {
        Editor edit = prefs.edit();
        // A null id or hash removes the key rather than storing null, so later reads get the
        // caller's default.
        if (did != null)
            edit.putString("deviceId", did);
        else
            edit.remove("deviceId");
        if (hash != null)
            edit.putString("deviceHash", hash);
        else
            edit.remove("deviceHash");
        edit.apply();
    }

    public static void saveCheckinTime(final SharedPreferences prefs) {
        Editor edit = prefs.edit();
        // Wall-clock milliseconds since the epoch.
        edit.putLong("lastCheckin", System.currentTimeMillis());
        edit.apply();
    }

    public static void saveLastFolder(final SharedPreferences prefs, final String id) {
        Editor edit = prefs.edit();
        edit.putString("lastFolder", id);
        edit.apply();
    }

    public static String getLocale(SharedPreferences prefs) {
        // The bare language codes listed below gain a country, so "az" becomes "az_AZ", and "no"
        // becomes "nb". Any other value, including the empty default, is returned unchanged.
        String locale = prefs.getString("locale", "");
        if ("az".equals(locale)) {
            locale = "az_AZ";
        } else if ("be".equals(locale)) {
            locale = "be_BY";
        } else if ("bn".equals(locale)) {
            locale = "bn_BD";
        } else if ("et".equals(locale)) {
            locale = "et_EE";
        } else if ("hy".equals(locale)) {
            locale = "hy_AM";
        } else if ("ka".equals(locale)) {
            locale = "ka_GE";
        } else if ("kk".equals(locale)) {
            locale = "kk_KZ";
        } else if ("km".equals(locale)) {
            locale = "km_KH";
        } else if ("kn".equals(locale)) {
            locale = "kn_IN";
        } else if ("lo".equals(locale)) {
            locale = "lo_LA";
        } else if ("mk".equals(locale)) {
            locale = "mk_MK";
        } else if ("ml".equals(locale)) {
            locale = "ml_IN";
        } else if ("mn".equals(locale)) {
            locale = "mn_MN";
        } else if ("ms".equals(locale)) {
            locale = "ms_MY";
        } else if ("no".equals(locale)) {
            locale = "nb";
        } else if ("si".equals(locale)) {
            locale = "si_LK";
        } else if ("ta".equals(locale)) {
            locale = "ta_IN";
        } else if ("te".equals(locale)) {
            locale = "te_IN";
        } else if ("tg".equals(locale)) {
            locale = "tg_TJ";
        } else if ("ur".equals(locale)) {
            locale = "ur_PK";
        } else if ("uz".equals(locale)) {
            locale = "uz_UZ";
        }
        return locale;
    }

    public static FormatSettings loadSettings(
            Context context, int page) {
        // The settings are filled in field by field, and a stored value that cannot be read leaves
        // that field at its FormatSettings default.
        FormatSettings settings = new FormatSettings(OutputFormat.MATHML);

        // This flag always comes from the default file, while the rest come from the page's file.
        settings.setTrimZeros(defaultPrefs(context).getBoolean("noAlgebra", false));

        SharedPreferences prefs = workspacePrefs(context, page);
        settings.setScale(prefs.getFloat("calcZoom", 1.0f));
        settings.setShowUnits(prefs.getBoolean("showAnswer", true));
        // Both of these default to true only when the preferences name is "frac".
        settings.setExact(prefs.getBoolean("showSteps", prefsName.equals("frac")));
        settings.setStrict(prefs.getBoolean("visualEditing", prefsName.equals("frac")));

        String numberMode = prefs.getString("numberFormat", "auto");
        try {
            // The stored text is upper-cased with Locale.US before valueOf, so the default "auto"
            // looks up a constant named AUTO. An unknown name keeps the default mode.
            settings.setMode(Format.valueOf(numberMode.toUpperCase(Locale.US)));
        } catch (IllegalArgumentException ex) {
            // ignore unrecognized value
        }

        String trigMode = prefs.getString("trigMode", "radians");
        // Any other value leaves the angle unit unchanged.
        if ("radians".equals(trigMode)) {
            settings.setAngleUnit(AngleUnit.RADIANS);
        } else if ("degrees".equals(trigMode)) {
            settings.setAngleUnit(AngleUnit.DEGREES);
        }

        if (prefs.getBoolean("percentMode", true)) {
            settings.setGrouping(Grouping.ON);
        } else {
            settings.setGrouping(Grouping.OFF);
        }
        if (prefs.getBoolean("powerMode", true)) {
            settings.setSign(Sign.POS);
        } else {
            settings.setSign(Sign.NEG);
        }
        // With rounding disabled, the mode is forced to OFF and the digit count keeps its default.
        if (prefs.getBoolean("roundingEnabled", false)) {
            String roundingMode = prefs.getString("roundingMode", "halfUp");
            try {
                settings.setRoundingMode(Rounding.valueOf(roundingMode.toUpperCase(Locale.US)));
            } catch (IllegalArgumentException ex) {
                // ignore unrecognized value
            }
            String roundingDigits = prefs.getString("roundingPrecision", "16");
            try {
                // The digit count is capped at 16, so a stored "20" gives 16 and "8" gives 8.
                settings.setDigits(Math.min(Integer.parseInt(roundingDigits), 16));
            } catch (NumberFormatException ex) {
                // ignore unrecognized value
            }
        } else {
            settings.setRoundingMode(Rounding.OFF);
        }
        String separator = prefs.getString("groupingSeparator", null);
        // An empty separator is treated like a missing one.
        if (separator != null && separator.length() > 0)
            settings.setInputText(separator);
        // Always taken from NumberSeparators, never from preferences.
        settings.setOutputText(String.valueOf(NumberSeparators.decimalSeparator));

        // The offset stays 15 unless registration is active and the environment is not unlocked.
        // In that case historySize (default "20") replaces it, and an unparsable value keeps 15.
        settings.setOffset(15);
        if (DeviceRegistration.isActive() && !Environment.isUnlocked) {
            try {
                settings.setOffset(Integer.parseInt(prefs.getString("historySize", "20")));
            } catch (NumberFormatException ex) {
                // ignore unrecognized value
            }
        }
        return settings;
    }
}
