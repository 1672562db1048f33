/*
 * Expression that exposes both a numeric value and an underlying formula.
 */
package us.evveno.expr;

import us.evveno.a.number.NumericValue;
import us.evveno.expr.matrix.Expression;

public interface Function extends Expr {
  NumericValue getValue();

  Expression getFormula();
}
