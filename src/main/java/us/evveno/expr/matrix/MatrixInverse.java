package us.evveno.expr.matrix;

import us.evveno.expr.EvalException;
import us.evveno.display.ExprInfo;

/**
 * Unary "inv" node on a matrix operand: the inverse, adjugate over determinant.
 */
public class MatrixInverse extends MatrixUnary {

  public MatrixInverse(MatrixExpr arg) {
    super("inv", arg);
  }

  public MatrixInverse(MatrixExpr arg, ExprInfo context) {
    super("inv", arg, context);
  }

  protected Expression computeValue(Expression expr) throws EvalException {
    // A zero determinant raises EvalException.
    return MatrixOps.inverseOf(expr, null);
  }

  protected MatrixExpr computeExpr(MatrixExpr expr) throws EvalException {
    return expr instanceof Expression ? computeValue((Expression) expr) : new MatrixInverse(expr);
  }

  protected MatrixExpr wrapExpr(MatrixExpr expr) {
    return new MatrixInverse(expr);
  }
}
