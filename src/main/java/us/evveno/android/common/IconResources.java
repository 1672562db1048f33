/*
 * Gives code in this package the drawable ids of us.evveno.android.frac.R under the same names,
 * each field simply reading the matching id there.
 */
package us.evveno.android.common;

import us.evveno.android.frac.R;

/**
 * Drawable resource ids (icons, math view drawables), as aapt assigns them.
 */
public final class IconResources {
    /**
     * Each field mirrors the same-named entry of the imported R, so removing or renaming that
     * drawable makes this class fail to compile, and a new drawable is reachable here only once a
     * field for it is added.
     */
    public static final int abc_edit_text_material = R.drawable.abc_edit_text_material;
    public static final int abc_ic_clear_mtrl_alpha = R.drawable.abc_ic_clear_mtrl_alpha;
    public static final int edit_group = R.drawable.edit_group;
    public static final int ic_add_medium = R.drawable.ic_add_medium;
    public static final int ic_error = R.drawable.ic_error;
    public static final int ic_undo = R.drawable.ic_undo;
    public static final int menu_constants = R.drawable.menu_constants;
    public static final int menu_expressions = R.drawable.menu_expressions;
    public static final int menu_functions = R.drawable.menu_functions;
    public static final int menu_graph2d = R.drawable.menu_graph2d;
    public static final int menu_graph3d = R.drawable.menu_graph3d;
    public static final int select_text_material = R.drawable.select_text_material;
    public static final int sym_arrow_left = R.drawable.sym_arrow_left;
    public static final int sym_arrow_right = R.drawable.sym_arrow_right;
    public static final int text_cursor = R.drawable.text_cursor;
    public static final int text_select_handle_middle = R.drawable.text_select_handle_middle;
}
