/*
 * Rebuilds the preview equation whenever the name, subscript or expression field changes, in the
 * form name[subscript]=expression, and hands it to the owner's item list and math view. Names
 * longer than one character cannot carry a subscript.
 */
package us.evveno.android.lib;

import android.text.Editable;
import android.text.TextWatcher;

final class ConstantSyncWatcher implements TextWatcher {
  final ConstantEditorFragment owner;

  ConstantSyncWatcher(final ConstantEditorFragment fragment) {
    this.owner = fragment;
  }

  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public void afterTextChanged(Editable s) {
    String name = owner.nameEdit.getText().toString();
    // For example, name "ab" clears and disables the subscript; clearing it fires the subscript
    // field's own watcher, which runs this rebuild first.
    if (name.length() > 1) {
      owner.subscriptEdit.getText().clear();
      owner.subscriptEdit.setEnabled(false);
    } else {
      owner.subscriptEdit.setEnabled(true);
    }
    String subscript = owner.subscriptEdit.getText().toString();
    String expression = owner.expressionEdit.getText().toString();

    String constant;
    if (name.length() == 0) {
      // With no name only the right-hand side is shown, e.g. "=9.8"; otherwise "g", "0" and "9.8"
      // give "g[0]=9.8".
      constant = "=" + expression;
    } else {
      constant = name + (subscript.length() > 0 ? "[" + subscript + "]" : "") + "=" + expression;
    }
    // Unchanged text is skipped, which also keeps the nested call from the subscript clear from
    // appending twice; lastText only advances once itemList exists.
    if (!owner.lastText.equals(constant)) {
      if (owner.itemList != null) {
        owner.itemList.appendParsed(constant, false);
        owner.refresh(owner.itemList, owner.mathView);
        owner.lastText = constant;
      }
    }
  }

}
