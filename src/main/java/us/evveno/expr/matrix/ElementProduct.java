/*
 * Divides matrix expressions element-wise without numeric evaluation. Element pairs go through
 * MatrixOps.divideScalars. A scalar over a matrix multiplies the scalar into each element of the
 * matrix's inverse, and a matrix over a matrix multiplies the left by the right's inverse. A
 * matrix over a scalar uses the inherited per-element division.
 */
package us.evveno.expr.matrix;

import java.util.ArrayList;
import java.util.List;

import us.evveno.function.Expr;

public final class ElementProduct extends ElementOp {
  protected Expr combineElements(Expr left, Expr right) {
    return MatrixOps.divideScalars(left, right, null);
  }

  @Override
  protected Expression applyLeft(Expr left, Expression right) {
    Expression minv = MatrixOps.inverseOf(right, null);
    int rcnt = minv.getRight();
    List<VectorExpr> rows = new ArrayList<>(rcnt);
    for (int ir = 0; ir < rcnt; ir++) {
      int ccnt = minv.lengthAt(ir);
      List<Expr> elements = new ArrayList<>(ccnt);
      for (int ic = 0; ic < ccnt; ic++) {
        Expr mval = minv.elementAt(ir, ic);
        
        elements.add(MatrixOps.multiplyScalars(left, mval, null));
      }
      
      rows.add(new VectorExpr(elements));
    }
    return right instanceof VectorExpr ? rows.get(0) : new Matrix(rows);
  }
  
  @Override
  protected Expression combine(Expression left, Expression right) {
    return MatrixOps.multiply(left, MatrixOps.inverseOf(right, null), null);
  }
}
