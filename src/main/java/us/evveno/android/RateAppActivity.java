/*
 * Asks the user to rate the app and records the answer as a single rateState string in the default
 * preferences. Ok opens the store and stores click plus today's date. Later and never store their
 * own word plus the date, and back counts as later. shouldShowRate reads that same string, counts
 * runs while it starts with count, and returns whether to show the prompt.
 */
package us.evveno.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.view.MenuItem;
import android.view.View;

import us.evveno.android.common.IconResources;
import us.evveno.android.common.LayoutIds;
import us.evveno.android.common.StringResources;
import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.Defaults;
import us.evveno.android.util.DeviceRegistration;

public class RateAppActivity extends Activity {
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.rate_app);

        ActionBar ab = getActionBar();
        ab.setTitle(StringResources.rate_app_name);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(IconResources.abc_ic_clear_mtrl_alpha);
    }

    public void onOkClick(View target) {
        recordClick(this, "ok");

        finish();
    }

    public void onLaterClick(View target) {
        // A null target means the call came from onBackPressed, which is tracked under a separate
        // label.
        Defaults.defaultTracker.onSend(this, "rateapp", 
                target == null ? "rateapp_back_click" : "rateapp_later_click",
                        "click");
        // remember the day the rating was postponed
        saveState("later" + DeviceRegistration.today());
        finish();
    }

    public void onNeverClick(View target) {
        Defaults.defaultTracker.onSend(this, "rateapp", 
                "rateapp_never_click", "click");
        // Any state starting with never makes shouldShowRate return false from then on.
        saveState("never" + DeviceRegistration.today());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is recorded as a later choice before the normal back handling closes the screen.
        onLaterClick(null);
        super.onBackPressed();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        int id = item.getItemId();
        
        // The shared menu hooks get the first chance at the item.
        if (Defaults.menuHooks.handleMenuItem(this, id)) {
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Defaults.defaultTracker.onAttach(this);
    }
    
    @Override
    protected void onStop() {
        Defaults.defaultTracker.onDetach(this);
        super.onStop();        
    }

    private void saveState(String state) {
        SharedPreferences prefs = AppPreferences.defaultPrefs(this);
        saveRateState(prefs, state);
    }

    /**
     * Static so other screens can open the store directly; the stored click state stops the prompt
     * for good, because shouldShowRate never shows for it.
     */
    public static void recordClick(Context context, String action) {
        Defaults.defaultSettings.openStore(context);
        Defaults.defaultTracker.onSend(context, "rateapp", 
                "rateapp_" + action + "_click",
                        "click");
        SharedPreferences prefs = AppPreferences.defaultPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("rateState", "click" + DeviceRegistration.today());
        editor.commit();
    }

    public static void saveRateState(SharedPreferences prefs, String state) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("rateState", state);
        editor.commit();
    }

    public static boolean shouldShowRate(SharedPreferences prefs) {
        boolean show = false;
        String state = prefs.getString("rateState", null);
        
        if (state == null) {
            // set first run value
            saveRateState(prefs, "count0");
        } else if (state.startsWith("count")) {
            // count the number of runs
            int count = 0;
            try {
                // The number follows the five letters of count, and each call stores it plus one.
                // The prompt shows once the number reaches 10: count10 shows and saves count11,
                // and later calls keep showing while the state stays a count. An unparsable number
                // resets the state to count0 without showing.
                count = Integer.parseInt(state.substring(5));
                show = count >= 10;
                count++;
                state = "count" + count;
            } catch (Exception e) {
                state = "count0";
            }
            saveRateState(prefs, state);
        } else if (state.startsWith("later")) {
            // show again once 7 days have passed since postponing
            try {
                Time time = new Time();
                // Parses the date after later as RFC 3339 text, so the format of
                // DeviceRegistration.today() must be accepted here; any parse failure resets the
                // state to count0 and the run counting starts again.
                time.parse3339(state.substring(5));
                // Whole-day difference via Julian day numbers, both taken with the parsed offset;
                // for example, a prompt postponed on day 100 shows again from day 107. The abs
                // means a clock set back also counts toward the gap.
                int diff = Math.abs(Time.getJulianDay(System.currentTimeMillis(), time.gmtoff) -
                                    Time.getJulianDay(time.toMillis(false), time.gmtoff));
                show = diff >= 7 || Boolean.FALSE;
            } catch (Exception e) {
                saveRateState(prefs, "count0");
            }
        } else if (state.startsWith("click")) {
            // nothing
        } else if (state.startsWith("never")) {
            // nothing
        }
        
        return show || Boolean.FALSE;
    }

}
