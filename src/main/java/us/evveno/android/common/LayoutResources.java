/*
 * Gives code in this package the library screen layout ids of us.evveno.android.frac.R under the
 * same names, each field reading the matching id there.
 */
package us.evveno.android.common;

import us.evveno.android.frac.R;

/**
 * Layout resource ids of the library screens, as aapt assigns them.
 */
public final class LayoutResources {
    /**
     * Each value comes straight from the imported R, so a layout removed or renamed there stops
     * this class compiling, and a new layout is only reachable here once a field is added.
     */
    public static final int library_constant = R.layout.library_constant;
    public static final int library_details = R.layout.library_details;
    public static final int library_footer = R.layout.library_footer;
    public static final int library_function_arg = R.layout.library_function_arg;
    public static final int library_function_test = R.layout.library_function_test;
    public static final int library_list = R.layout.library_list;
    public static final int library_list_fragment = R.layout.library_list_fragment;
    public static final int library_list_item_2 = R.layout.library_list_item_2;
    public static final int library_list_item_2_edit = R.layout.library_list_item_2_edit;
    public static final int library_list_item_2_single_choice = R.layout.library_list_item_2_single_choice;
    public static final int library_list_item_2_switch = R.layout.library_list_item_2_switch;
    public static final int offline_warn = R.layout.offline_warn;
}
