/*
 * Handles the Save action. It validates the name and expression and rejects a name that matches a
 * built-in token. It then starts a query for another constant with the same name and subscript,
 * passing along the values to save. Failing any check shows a not-saved toast instead.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.view.MenuItem;
import android.widget.Toast;

import us.evveno.android.common.StringResources;
import us.evveno.display.TokenTable;

final class SaveMenuListener implements MenuItem.OnMenuItemClickListener {
  final ConstantEditorFragment owner;

  SaveMenuListener(ConstantEditorFragment fragment) {
    this.owner = fragment;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // The && short-circuits, so the expression is not checked while the name is invalid.
    boolean isValid = owner.nameValidator.validate() &&
        owner.expressionWatcher.validate();
    String name = owner.nameEdit.getText().toString();
    String subscript = owner.subscriptEdit.getText().toString();
    // A name only counts as built-in when the table has it and that token's text equals it
    // exactly.
    if (isValid && TokenTable.defaultTable.containsKey(name)
        && name.equals(TokenTable.defaultTable.get(name).getText())) {
      // can't have a constant with the same name as a built-in token
      owner.nameEdit.setError(owner.getString(StringResources.name_is_not_unique_text));
      owner.nameEdit.requestFocus();
      isValid = false;
    }
    if (isValid) {
      ContentValues values = owner.buildValues();
      final String selection;
      final String[] selectionArgs;
      // For a new constant, any row with the same name and subscript conflicts; when editing, the
      // constant's own row is excluded by _id.
      if (!owner.existing) {
        selection = "name = ? and subscript = ?";
        selectionArgs = new String[]{name, subscript};
      } else {
        selection = "name = ? and subscript = ? and _id != ?";
        selectionArgs = new String[]{name, subscript, Long.toString(owner.itemId)};
      }
      // Token 1 and the values to save go with the query, so its result handler receives them.
      owner.queryHandler.startQuery(1, values,
          owner.getContentUri(), ConstantEditorFragment.COLUMNS, selection, selectionArgs, null);
    } else {
      Toast.makeText(owner.getActivity(), StringResources.not_saved_text, Toast.LENGTH_LONG).show();
    }
    // The click is consumed whether or not anything was saved.
    return true;
  }

}
