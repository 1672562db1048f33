/*
 * Supplies the app's menu behavior through the MenuHooks callbacks that FracBaseActivity calls: it
 * turns on the up button for the library screens, sets how the no-ads and help items show based on
 * registration, and maps menu ids to actions. handleMenuItem returns true for each id it acts on,
 * which lets the caller skip the framework's handling.
 */
package us.evveno.android.frac.drawer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import us.evveno.android.FeedbackActivity;
import us.evveno.android.RateAppActivity;
import us.evveno.android.frac.FracBaseActivity;
import us.evveno.android.frac.SettingsActivity;
import us.evveno.android.frac.base.StringIds;
import us.evveno.android.frac.base.ViewIds;
import us.evveno.android.lib.LibraryDetailsActivity;
import us.evveno.android.lib.LibraryListActivity;
import us.evveno.android.util.Defaults;
import us.evveno.android.util.MenuHooks;
import us.evveno.android.util.DeviceRegistration;

public class MenuActionHandler extends MenuHooks {
    @Override
    public void onCreateMenu(Menu menu, Activity activity) {
        super.onCreateMenu(menu, activity);

        if (activity.getActionBar() != null) {
            ActionBar ac = activity.getActionBar();
            // Only the library list and details activities get the home button shown as up.
            if (activity instanceof LibraryListActivity || activity instanceof LibraryDetailsActivity) {
                ac.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void onPrepareMenu(Menu menu, Activity activity) {
        // Neither item is null-checked, so the menu passed in must contain both.
        MenuItem menuNoAds = menu.findItem(ViewIds.menuNoAds);
        MenuItem menuHelp = menu.findItem(ViewIds.menuHelp);
        // The numbers are MenuItem show-as-action flags: 0 is never, 1 is if room, and 5 is if
        // room plus with text; registered users lose the no-ads item, others see it in the bar
        // when space allows.
        if (DeviceRegistration.isActive()) {
            menuNoAds.setVisible(false);
            menuNoAds.setShowAsAction(0);
            menuHelp.setShowAsAction(1);
        } else {
            menuNoAds.setVisible(true);
            menuNoAds.setShowAsAction(5);
            menuHelp.setShowAsAction(1);
        }
    }

    @Override
    public boolean handleMenuItem(Activity activity, int id) {
        // Starts false, so an id not matched below returns false and the caller hands it to the
        // framework.
        boolean retval = false;
        Intent intent1 = null;
        if (id == ViewIds.menuFeedback) {
            intent1 = new Intent(activity, FeedbackActivity.class);
            if (activity instanceof FracBaseActivity) {
                // The expression is attached only when the caller is a FracBaseActivity, since
                // only that class offers getExpression.
                intent1.putExtra("us.evveno.android.feedback.extra.EXPRESSION", ((FracBaseActivity) activity).getExpression());
            }
            // The screenshot is taken before the feedback activity is started further down.
            FeedbackActivity.captureScreenshot(activity);
        } else if (id == ViewIds.menuRate) {
            RateAppActivity.recordClick(activity, "menu");
            retval = true;
        } else if (id == ViewIds.menuSettings) {
            intent1 = new Intent(activity, SettingsActivity.class);
        } else if (id == ViewIds.menuHelp) {
            // Help opens the address held in the help_url string with whatever app can view it.
            intent1 = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(StringIds.help_url)));
        } else if (id == ViewIds.menuNoAds) {
            // The no-ads item opens a store listing and records the click instead of starting an
            // intent, so it sets the result itself.
            Defaults.defaultSettings.openStore(activity, "us.evveno.android.frac.edu",
                    "utm_source=app&utm_medium=menu&utm_campaign=menu_f1");
            Defaults.defaultTracker.onSend(activity, "upgrade", "buy_pro_click", "click");
            retval = true;
        } else if (id == ViewIds.menuLibrary) {
            intent1 = new Intent(activity, LibraryListActivity.class);
            intent1.putExtra("group", 2);
        } else if (id == android.R.id.home) {
            activity.finish();
            retval = true;
        }

        if (intent1 != null) {
            // Each started intent clears activities above an existing instance of its target and
            // counts the item as handled.
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent1);
            retval = true;
        }

        return retval;
    }
}
