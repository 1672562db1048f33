package us.evveno.android.lib;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Runs the status updates issued by SwitchViewBinder asynchronously. Completion needs no handling
 * here.
 *
 * For an editor (second constructor) it also runs the editor's queries: token 0 loads the entry
 * (query) or writes it (insert, update); query token 1 looks for an entry with the name being
 * saved (the values to save travel as the cookie): none found saves them, else the editor is
 * told of the conflict; delete token 1 removes the entry being overwritten, then the values are
 * saved; delete token 2 deletes the edited entry.
 */
final class LibraryQueryHandler extends AsyncQueryHandler {

    final LibraryListFragment fragment;

    final BaseEditorFragment editor;

    private Activity activity;

    public LibraryQueryHandler(LibraryListFragment fragment, Activity activity) {
        super(activity.getContentResolver());
        this.fragment = fragment;
        this.editor = null;
        this.activity = activity;
    }

    public LibraryQueryHandler(BaseEditorFragment editor, Activity activity) {
        super(activity.getContentResolver());
        this.fragment = null;
        this.editor = editor;
        this.activity = activity;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (editor == null || editor.getActivity() == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        try {
            if (token == 0) {
                if (cursor != null && cursor.moveToFirst()) {
                    editor.loadFromCursor(cursor);
                    int name = cursor.getColumnIndex("name");
                    if (name >= 0) {
                        editor.onTitleChanged(cursor.getString(name));
                    }
                    editor.refreshView();
                }
            } else if (token == 1) {
                if (cursor != null && cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    editor.onNameConflict(id, cookie);
                } else {
                    editor.saveValues((ContentValues) cookie);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        if (editor != null && uri != null) {
            editor.setItemId(ContentUris.parseId(uri));
            editor.onSaveComplete(nameOf(cookie));
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        if (editor != null && token == 0) {
            editor.onSaveComplete(nameOf(cookie));
        }
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        if (editor == null) {
            return;
        }
        if (token == 1 && cookie instanceof ContentValues) {
            editor.saveValues((ContentValues) cookie);
        } else if (token == 2) {
            editor.onDeleteComplete();
        }
    }

    private static String nameOf(Object cookie) {
        return cookie instanceof ContentValues ? ((ContentValues) cookie).getAsString("name") : null;
    }

}
