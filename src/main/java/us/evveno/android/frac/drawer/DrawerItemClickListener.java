/*
 * Maps a drawer row position to a screen: 0 opens the fraction activity, and 2, 3 and 4 open the
 * library list with group 0, 1 and 2. Every click closes the drawer and clears the saved open
 * flag, even for rows that start nothing.
 */
package us.evveno.android.frac.drawer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import us.evveno.android.frac.FracActivity;
import us.evveno.android.lib.LibraryListActivity;
import us.evveno.android.util.Environment;

public class DrawerItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    private Activity activity;
    private DrawerLayout drawerLayout;

    public DrawerItemClickListener(Activity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> a, View v, int pos, long id) {
        Intent intent = null;
        // Position 1, the category row, and any other position leave intent null, so only the
        // drawer closes.
        switch (pos) {
            case 0:
                intent = new Intent(activity, FracActivity.class);
                break;
            case 2:
                intent = new Intent(activity, LibraryListActivity.class);
                intent.putExtra("group", 0);
                break;
            case 3:
                intent = new Intent(activity, LibraryListActivity.class);
                intent.putExtra("group", 1);
                break;
            case 4:
                intent = new Intent(activity, LibraryListActivity.class);
                intent.putExtra("group", 2);
                break;
        }

        drawerLayout.closeDrawer(Gravity.START);
        // Clearing the flag means onPause stores false, so the drawer stays closed on the next
        // resume.
        Environment.openLeftDrawer = false;

        if (intent != null) {
            // CLEAR_TOP finishes activities above an existing instance of the target in the task
            // instead of stacking a new copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }
}
