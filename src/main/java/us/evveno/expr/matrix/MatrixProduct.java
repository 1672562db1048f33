/*
 * Gives the numeric division strategy that Multiply uses. Element pairs become right.convert(left)
 * divided by right. A scalar over a matrix multiplies the scalar into each element of the right
 * matrix's inverse, and a matrix over a matrix multiplies left by the inverse of right through
 * MatrixOps. A matrix over a scalar uses the inherited per-element path.
 */
package us.evveno.expr.matrix;

import java.util.ArrayList;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.function.Expr;
import us.evveno.a.number.NumericValue;

public final class MatrixProduct extends MatrixOp {
  /**
   * Per-element result: the convert of both values, raised to the power of right.
   */
  protected NumericValue combineElements(NumericValue left, NumericValue right) {
    return right.convert(left).divide(right);
  }

  @Override
  protected Expression applyScalarRight(NumericValue left, Expression right, CalcContext context) {
    Expression minv = MatrixOps.inverseOf(right, context);
    int rcnt = minv.getRight();
    List<VectorExpr> rows = new ArrayList<>(rcnt);
    NumericValue val = left;
    for (int ir = 0; ir < rcnt; ir++) {
      int ccnt = minv.lengthAt(ir);
      List<Expr> elements = new ArrayList<>(ccnt);
      for (int ic = 0; ic < ccnt; ic++) {
        NumericValue mval = minv.elementAt(ir, ic).evaluateRelation(context);
        // As in the base class, val carries from one element to the next.
        val = mval.convert(val);
        
        elements.add(val.multiply(mval));
      }
      
      rows.add(new VectorExpr(elements));
    }
    return right instanceof VectorExpr ? rows.get(0) : new Matrix(rows);
  }
  
  @Override
  public Expression combine(Expression left, Expression right, CalcContext context) {
    return MatrixOps.multiply(left, MatrixOps.inverseOf(right, context), context);
  }
}
