/*
 * Extends the base row binding with an on/off switch for an entry's status column. Status 0 shows
 * as checked and any other value as unchecked. Toggling the switch writes 0 or 1 to that entry's
 * URI through the fragment's query handler and shows a short toast.
 */
package us.evveno.android.lib;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import us.evveno.android.common.StringResources;

class SwitchViewBinder extends LibraryViewBinder {

    final LibraryListFragment fragment;

    SwitchViewBinder(LibraryListFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean bound = false;

        if (view instanceof CompoundButton) {
            CompoundButton sw = (CompoundButton) view;
            // The listener is cleared before setChecked, so binding a reused row does not fire the
            // previous row's update.
            sw.setOnCheckedChangeListener(null);
            int status = cursor.getInt(columnIndex);
            switch (status) {
            case 0:
                sw.setChecked(true);
                break;
            default:
                sw.setChecked(false);
            }

            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            // The URI is built now, from the group's content URI and this row's _id, because the
            // cursor will have moved by the time the listener runs.
            final Uri uri = ContentUris.withAppendedId(fragment.getContentUri(), id);
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                ContentValues values = new ContentValues();
					if (isChecked) {
						values.put("status", 0);
					} else {
						values.put("status", 1);
					}
					// Uses token 0 with a null cookie; the list's query handler does nothing on
					// completion.
					fragment.queryHandler.startUpdate(0, null, uri, values, null, null);

					if (isChecked) {
						Toast.makeText(fragment.getActivity(), StringResources.summary_on, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(fragment.getActivity(), StringResources.summary_off, Toast.LENGTH_SHORT).show();
					}
				}
            });
            bound = true;
        } else {
            bound = super.setViewValue(view, cursor, columnIndex);
        }
        return bound;
    }

}
