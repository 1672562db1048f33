/*
 * Static screen helpers that enlarge display density on large screens, detect a tablet layout and
 * tint toolbar menu icons.
 */
package us.evveno.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import us.evveno.android.common.ColorIds;

public class ScreenUtils {

	public static 	void scaleDensity(DisplayMetrics displayMetrics, Configuration configuration) {
		// Scales density and scaledDensity in place, by 1.2 on large and 1.5 on extra-large
		// screens, and leaves other sizes untouched. A second call on the same metrics scales
		// again, for example 2.0 becomes 2.4 and then 2.88.
		int screenSize = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			displayMetrics.density *= 1.2f;
			displayMetrics.scaledDensity *= 1.2f;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			displayMetrics.density *= 1.5f;
			displayMetrics.scaledDensity *= 1.5f;
		}
	}

	public static boolean isTablet(Context context) {
		Configuration configuration = context.getResources().getConfiguration();
		// Only an extra-large screen in landscape counts as a tablet.
		if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE
				&& configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		}
		return false;
	}

	public static void tintIcon(Context context, MenuItem item) {
		// mutate() gives this icon its own drawable state, so the tint does not spread to other
		// users of the same drawable.
		Drawable wrappedDrawable = item.getIcon().mutate();
		wrappedDrawable.setTint(
				context.getColor(ColorIds.colorIconToolbar));
		item.setIcon(wrappedDrawable);
	}
}
