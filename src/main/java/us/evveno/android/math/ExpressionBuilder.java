/*
 * Abstract evaluator over lists of MathItem, with a factory that returns MathLoader when
 * Environment.preferencesName is "frac" and MathLoader2 otherwise. evaluate and evaluateAt take a
 * ParseHandle, which newHandle creates empty.
 */
package us.evveno.android.math;

import java.util.List;

import us.evveno.android.util.Environment;
import us.evveno.expr.CalcContext;
import us.evveno.settings.FormatSettings;

public abstract class ExpressionBuilder {
  public static ExpressionBuilder create(FormatSettings formatSettings) {
    if (Environment.preferencesName.equals("frac"))
      return new MathLoader(formatSettings);
    else
      return new MathLoader2(formatSettings);
  }

  abstract public boolean evaluate(List<MathItem> items, ParseHandle handle);

  abstract public boolean evaluateAt(List<MathItem> items, ParseHandle handle, int index);

  abstract public CalcContext getEvaluator();

  public ParseHandle newHandle() {
    ParseHandle h = new ParseHandle();
    return h;
  }
}
