/*
 * Holds shared static default instances of hook and helper classes; the fields are public and
 * non-final, so other code can swap them at runtime.
 */
package us.evveno.android.util;

import us.evveno.android.market.StoreLauncher;

public class Defaults {
	
	public static ErrorReporter navigationHooks = new ErrorReporter();
	public static MenuHooks menuHooks = new MenuHooks();
	public static StoreLauncher defaultSettings = new StoreLauncher();
	public static ActivityCallbacks defaultTracker = new ActivityCallbacks();

}
