package us.evveno.android.frac;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.a.e;
import android.view.View;

import us.evveno.android.util.Environment;

/**
 * Calls owner.d() after each superclass callback; b also clears the saved open-drawer flag.
 */
class DrawerToggleListener extends e {

  final FracBaseActivity owner;

  DrawerToggleListener(FracBaseActivity activity, Activity activity1, DrawerLayout drawerLayout, int i, int i1) {
    super(activity1, drawerLayout, i, i1);
    owner = activity;
  }

  @Override
  public void a(View view) {
    super.a(view);
    owner.d();
  }

  @Override
  public void b(View view) {
    super.b(view);
    owner.d();
    // onPause saves this flag, so the next resume will not reopen the left drawer.
    Environment.openLeftDrawer = false;
  }
}
