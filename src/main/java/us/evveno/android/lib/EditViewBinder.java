/*
 * Binds library list rows like its base binder, except that the row's action view gets a click
 * listener that opens the details screen for that row's _id. Every other view is bound by the base
 * class.
 */
package us.evveno.android.lib;

import android.database.Cursor;
import android.view.View;

import us.evveno.android.common.ViewIds;

class EditViewBinder extends LibraryViewBinder {

    final LibraryListFragment fragment;

    EditViewBinder(LibraryListFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean bound = false;

        int id = view.getId();
        if (id == ViewIds.action) {
            // The id is read now because the listener runs later, when the cursor is on another
            // row.
            final long _id = cursor.getLong(cursor.getColumnIndex("_id"));
            view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.openDetails(_id);
				}
            });
            bound = true;
        } else {
            bound = super.setViewValue(view, cursor, columnIndex);
        }
        return bound;
    }

}
