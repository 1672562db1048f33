/*
 * Binds one cursor column to one row view for the library lists. Text views show the value, or are
 * hidden when it is null or empty. Image views get an icon chosen from the type code. Any other
 * view returns false, so the adapter binds it itself.
 */
package us.evveno.android.lib;

import android.database.Cursor;
import android.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import us.evveno.android.common.IconResources;

class LibraryViewBinder implements SimpleCursorAdapter.ViewBinder {

    final LibraryListFragment fragment;

    LibraryViewBinder(LibraryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        String value = cursor.getString(columnIndex);
        if (value == null) {
            value = "";
        }

        if (view instanceof TextView) {
            if (TextUtils.isEmpty(value)) {
                view.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) view;
                textView.setText(value);
                view.setVisibility(View.VISIBLE);
            }
        } else if (view instanceof ImageView) {
        	ImageView iconView = (ImageView) view;
        	// Unknown or empty type codes fall back to the expressions icon; "c", "f", "2d" and
        	// "3d" pick the constant, function and graph icons.
        	int icon = IconResources.menu_expressions;
        	if ("c".equals(value)) {
        		icon = IconResources.menu_constants;
        	} else if ("f".equals(value)) {
        		icon = IconResources.menu_functions;
        	} else if ("2d".equals(value)) {
        		icon = IconResources.menu_graph2d;
        	} else if ("3d".equals(value)) {
        		icon = IconResources.menu_graph3d;
        	}
            iconView.setImageResource(icon);
        } else {
            return false;
        }
        return true;
    }

}
