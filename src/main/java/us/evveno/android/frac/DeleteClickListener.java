/*
 * Forwards each click on the delete button to the owning activity's onDeleteClick handler.
 */
package us.evveno.android.frac;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

  final FracBaseActivity owner;

  DeleteClickListener(FracBaseActivity activity) {
    owner = activity;
  }

  @Override
  public void onClick(View view) {
    owner.onDeleteClick();
  }
}
