package us.evveno.android.frac.base;

import us.evveno.android.frac.R;

/**
 * Layout resource ids of the calculator screen and its drawer, as aapt assigns them.
 */
public final class LayoutRes
{
    public static final int frac = R.layout.frac;

    public static final int frac_drawer = R.layout.frac_drawer;

    public static final int drawer_item = R.layout.drawer_item;

    public static final int drawer_category = R.layout.drawer_category;
}
