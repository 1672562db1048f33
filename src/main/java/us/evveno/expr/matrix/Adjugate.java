/*
 * Represents the adj operation on a matrix expression: a concrete Expression is computed at once
 * as the transpose of MatrixOps.adjugate, while any other operand is kept inside a new Adjugate
 * node.
 */
package us.evveno.expr.matrix;

import us.evveno.expr.EvalException;
import us.evveno.display.ExprInfo;

public class Adjugate extends MatrixUnary {

  public Adjugate(MatrixExpr arg) {
    super("adj", arg);
  }
  
  public Adjugate(MatrixExpr arg, ExprInfo context) {
    super("adj", arg, context);
  }
  
  protected Expression computeValue(Expression expr) throws EvalException {
    return MatrixOps.transpose(MatrixOps.adjugate(expr));
  }
  
  protected MatrixExpr computeExpr(MatrixExpr expr) throws EvalException {
    return expr instanceof Expression ? computeValue((Expression)expr): new Adjugate(expr);
  }
  
  protected MatrixExpr wrapExpr(MatrixExpr expr) {
    return new Adjugate(expr);
  }
}
