/*
 * Checks ScreenUtils.isTablet under two Robolectric configurations: the default one must not count
 * as a tablet, and the one forced by the xlarge-land qualifiers must.
 */
package us.evveno.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Only an extra-large screen in landscape is a tablet. */
@RunWith(RobolectricTestRunner.class)
public class ScreenUtilsTest {

    @Test
    public void phoneInPortraitIsNoTablet() {
        assertFalse(ScreenUtils.isTablet(RuntimeEnvironment.getApplication()));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void extraLargeScreenInLandscapeIsATablet() {
        assertTrue(ScreenUtils.isTablet(RuntimeEnvironment.getApplication()));
    }
}
