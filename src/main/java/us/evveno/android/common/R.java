package us.evveno.android.common;

/**
 * The resource ids the library screens read, as aapt assigns them in us.evveno.android.frac.R.
 * There is no nested raw class here: the top-level class R$raw of this package holds
 * raw.library, and a nested R.raw would clash with it.
 */
public final class R {

    public static final class layout {
        public static final int library_expression = us.evveno.android.frac.R.layout.library_expression;
        public static final int library_function = us.evveno.android.frac.R.layout.library_function;
    }

    public static final class string {
        public static final int cancel_button = us.evveno.android.frac.R.string.cancel_button;
        public static final int delete_button = us.evveno.android.frac.R.string.delete_button;
        public static final int expression_text = us.evveno.android.frac.R.string.expression_text;
        public static final int function_text = us.evveno.android.frac.R.string.function_text;
        public static final int name_is_already_used_overwrite_text = us.evveno.android.frac.R.string.name_is_already_used_overwrite_text;
        public static final int name_is_not_unique_text = us.evveno.android.frac.R.string.name_is_not_unique_text;
        public static final int not_saved_text = us.evveno.android.frac.R.string.not_saved_text;
        public static final int ok_button = us.evveno.android.frac.R.string.ok_button;
        public static final int save_button = us.evveno.android.frac.R.string.save_button;
        public static final int save_library_expression_text = us.evveno.android.frac.R.string.save_library_expression_text;
        public static final int save_to_library_menu = us.evveno.android.frac.R.string.save_to_library_menu;
        public static final int test_button = us.evveno.android.frac.R.string.test_button;
    }

    public static final class id {
        public static final int details = us.evveno.android.frac.R.id.details;
        public static final int drawerView = us.evveno.android.frac.R.id.drawerView;
        public static final int libDescription = us.evveno.android.frac.R.id.libDescription;
        public static final int libExpand = us.evveno.android.frac.R.id.libExpand;
        public static final int libExpanded = us.evveno.android.frac.R.id.libExpanded;
        public static final int libExpression = us.evveno.android.frac.R.id.libExpression;
        public static final int libName = us.evveno.android.frac.R.id.libName;
        public static final int libParameters = us.evveno.android.frac.R.id.libParameters;
        public static final int menuActions = us.evveno.android.frac.R.id.menuActions;
    }

    public static final class drawable {
        public static final int ic_save = us.evveno.android.frac.R.drawable.ic_save;
    }
}
