/*
 * Evaluates the first MathItem of the preview list and stores on it either a display string or an
 * error report. The context comes from getEvaluator and is also placed on the handle, while
 * display formatting uses the FormatSettings given at construction.
 */
package us.evveno.android.lib;

import android.util.Log;

import java.util.List;

import us.evveno.android.math.ExpressionBuilder;
import us.evveno.android.math.MathItem;
import us.evveno.android.math.ParseHandle;
import us.evveno.android.util.ErrorReport;
import us.evveno.android.util.Environment;
import us.evveno.expr.CalcContext;
import us.evveno.fraction.MathService;
import us.evveno.settings.FormatSettings;

public class ConstantMathLoader extends ExpressionBuilder {

  private FormatSettings evaluator;

  public ConstantMathLoader(final FormatSettings formatSettings) {
    this.evaluator = formatSettings;
  }

  @Override
  public boolean evaluate(List<MathItem> mathItems, ParseHandle handle) {
    // The handle's context is replaced on every evaluation, and the same context is used for the
    // evaluation below.
    handle.evaluator = getEvaluator();
    MathService evaluator = new MathService(this.evaluator);
    // An empty list throws here, outside the try, so that failure is not turned into an error
    // report.
    final MathItem mathItem = mathItems.get(0);
    try {
      String output = evaluator.toDisplayString(
          evaluator.evaluate(mathItem.getText(), handle.evaluator));
      mathItem.setRenderedText(output);
      mathItem.setError((ErrorReport) null);
    } catch (RuntimeException e) {
      Log.e("CMathLoader", e.getMessage(), e);
      final ErrorReport error = new ErrorReport(mathItems.toString(), e);
      mathItem.setRenderedText((String) null);
      mathItem.setError(error);
    }
    // Returns true whether evaluation succeeded or failed; a failure shows only through the item's
    // error.
    return true;
  }

  @Override
  public boolean evaluateAt(List<MathItem> mathItems, ParseHandle handle, int index) {
    // Evaluating a single index is not supported and always reports false.
    return false;
  }

  @Override
  public CalcContext getEvaluator() {
    return Environment.createLicenseChecker();
  }


}
