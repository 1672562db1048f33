/*
 * Links the navigation drawer's open and close events to the activity's options menu and to the
 * shared drawer-open flag that the activity saves on pause.
 */
package us.evveno.android.frac;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import us.evveno.android.util.Environment;

/**
 * Calls owner.invalidateOptionsMenu() after each superclass callback; onDrawerClosed also clears
 * the saved open-drawer flag.
 */
class DrawerToggleListener extends ActionBarDrawerToggle {

  final FracBaseActivity owner;

  /**
   * The owner gets the menu callbacks, while the second activity and the two ints go straight to
   * the superclass; setupDrawer passes the same activity twice and 0 for both ints.
   */
  DrawerToggleListener(FracBaseActivity activity, Activity activity1, DrawerLayout drawerLayout, int i, int i1) {
    super(activity1, drawerLayout, i, i1);
    owner = activity;
  }

  @Override
  public void onDrawerOpened(View view) {
    super.onDrawerOpened(view);
    owner.invalidateOptionsMenu();
  }

  @Override
  public void onDrawerClosed(View view) {
    super.onDrawerClosed(view);
    owner.invalidateOptionsMenu();
    // Clearing the flag means savePreferences stores false, so applyPreferences does not reopen
    // the drawer on the next resume.
    Environment.openLeftDrawer = false;
  }
}
