/*
 * Cancellation token for an evaluation: cancel freezes the evaluator, cancels the HTTP call while
 * ignoring runtime errors, and marks it cancelled; isDone is also true once the evaluator is
 * frozen.
 */
package us.evveno.android.math;

import okhttp3.Call;

import us.evveno.expr.CalcContext;

public class ParseHandle {

  public boolean cancelled;
  public CalcContext evaluator;
  public Call handle;

  public void cancel() {
    if (evaluator != null) {
      evaluator.freeze();
    }

    if (handle != null) {
      try {
        handle.cancel();
      } catch (RuntimeException e) {
      }
    }
    cancelled = true;
  }

  public boolean isDone() {
    return cancelled || evaluator != null && evaluator.isFrozen();
  }
}
