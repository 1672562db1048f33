package us.evveno.android.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;

import us.evveno.android.common.StringResources;

/**
 * Delete menu action of the editors: an existing entry is deleted after the user confirms; a new
 * one is only cleared.
 */
final class DeleteClickListener implements MenuItem.OnMenuItemClickListener {

	final BaseEditorFragment editor;

	DeleteClickListener(BaseEditorFragment editor) {
		this.editor = editor;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (!editor.existing) {
			editor.clearFields();
			editor.onDeleteComplete();
			return true;
		}
		new AlertDialog.Builder(editor.getActivity())
				.setTitle(StringResources.delete_button)
				.setMessage(us.evveno.android.frac.R.string.delete_entry_text)
				.setPositiveButton(StringResources.ok_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Token 2: the query handler reports the deletion to the editor.
						editor.queryHandler.startDelete(2, null, editor.getItemUri(), null, null);
					}
				})
				.setNegativeButton(StringResources.cancel_button, null)
				.show();
		return true;
	}
}
