/*
 * Adds no members; it only extends ErrorReporter.
 */
package us.evveno.android.frac.drawer;

import us.evveno.android.util.ErrorReporter;

public class DrawerBase extends ErrorReporter {
}
