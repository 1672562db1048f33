package us.evveno.android.common;

import us.evveno.android.frac.R;

/**
 * Layout resource ids of the feedback, rate and library pager screens and the copy toolbar, as
 * aapt assigns them.
 */
public final class LayoutIds {
    public static final int copy_toolbar = R.layout.copy_toolbar;
    public static final int feedback = R.layout.feedback;
    public static final int library_pager = R.layout.library_pager;
    public static final int rate_app = R.layout.rate_app;
}
