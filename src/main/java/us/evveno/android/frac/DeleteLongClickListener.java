/*
 * Sends a long press on the delete button to the owner's onReset and returns true, so the press
 * counts as handled.
 */
package us.evveno.android.frac;

import android.view.View;

class DeleteLongClickListener implements View.OnLongClickListener {

  final FracBaseActivity owner;

  DeleteLongClickListener(FracBaseActivity activity) {
    owner = activity;
  }

  @Override
  public boolean onLongClick(View view) {
    owner.onReset();
    return true;
  }
}
