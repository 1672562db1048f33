/*
 * Wraps android.util.Log error and info calls so that nothing is logged unless AdConfig.enabled is
 * true.
 */
package us.evveno.android.util;

import android.util.Log;

public abstract class LogHelper {

	public static void error(String tag, String msg) {
		if (AdConfig.enabled) {
			Log.e(tag, msg);
		}
	}

	public static void error(String tag, String msg, Throwable t) {
		if (AdConfig.enabled) {
			Log.e(tag, msg, t);
		}
	}

	public static void info(String tag, String msg) {
		if (AdConfig.enabled) {
			Log.i(tag, msg);
		}
	}
}
