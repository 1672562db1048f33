/*
 * Adds no members; it only extends AppPreferences.
 */
package us.evveno.android.frac.drawer;

import us.evveno.android.util.AppPreferences;

public class DrawerBaseAlt extends AppPreferences {
}
