/*
 * Combines two matrix expressions element by element without numeric evaluation, leaving each
 * element pair to the subclass combineElements. evaluate reduces each non-scalar operand with
 * derivativeValue and then picks one of four cases: scalar with scalar, scalar with matrix, matrix
 * with scalar, or matrix with matrix. A vector operand gives a VectorExpr back, any other operand
 * a Matrix.
 */
package us.evveno.expr.matrix;

import java.util.ArrayList;
import java.util.List;

import us.evveno.function.Expr;
import us.evveno.a.number.IntValue;

public abstract class ElementOp {
  /**
   * Create a new Matrix expression
   */
  public Expression evaluate(MatrixExpr left, MatrixExpr right) {
    // A ScalarExpr is used as it is; any other operand is first replaced by its derivativeValue
    // result.
    Expression lft = left instanceof ScalarExpr ? (Expression)left: left.derivativeValue();
    Expression rgt = right instanceof ScalarExpr ? (Expression)right: right.derivativeValue();
    Expression result;
    
    if (lft instanceof ScalarExpr) {
      Expr literal = ((ScalarExpr)lft).getValue2();
      if (rgt instanceof ScalarExpr) {
        // A scalar pair is combined directly, with no convert step first as in MatrixOp.
        result = new ScalarExpr(combineElements(literal, ((ScalarExpr)rgt).getValue2()));
      } else {
        // A scalar on the left is paired with every element of the right operand and stays the
        // first argument, so order-sensitive combines keep their operand order.
        result = applyLeft(literal, rgt);
      }
    } else if (rgt instanceof ScalarExpr) {
      Expr literal = ((ScalarExpr)rgt).getValue2();
      result = applyRight(lft, literal);
    } else {
      result = combine(lft, rgt);
    }
    
    return result;
  }
  
  protected Expression applyRight(Expression left, Expr right) {
    int rcnt = left.getRight();
    List<VectorExpr> rows = new ArrayList<>(rcnt);
    for (int ir = 0; ir < rcnt; ir++) {
      int ccnt = left.lengthAt(ir);
    List<Expr> elements = new ArrayList<>(ccnt);
    for (int ic = 0; ic < ccnt; ic++) {
      Expr lval = left.elementAt(ir, ic);
      
      elements.add(combineElements(lval, right));
    }
      
      rows.add(new VectorExpr(elements));
    }
    return left instanceof VectorExpr ? rows.get(0): new Matrix(rows);
  }
  
  protected Expression applyLeft(Expr left, Expression right) {
    int rcnt = right.getRight();
    List<VectorExpr> rows = new ArrayList<>(rcnt);
    for (int ir = 0; ir < rcnt; ir++) {
      int ccnt = right.lengthAt(ir);
      List<Expr> elements = new ArrayList<>(ccnt);
      for (int ic = 0; ic < ccnt; ic++) {
        Expr rval = right.elementAt(ir, ic);
        
        elements.add(combineElements(left, rval));
      }
      
      rows.add(new VectorExpr(elements));
    }
    return right instanceof VectorExpr ? rows.get(0) : new Matrix(rows);
  }
  
  protected Expression combine(Expression left, Expression right) {
    // The result takes the larger row count and, per row, the larger length, so mismatched shapes
    // are padded: a 2x2 with a 1x3 gives rows of 3 and 2 elements.
    int rcnt = Math.max(left.getRight(), right.getRight());
    List<VectorExpr> rows = new ArrayList<>(rcnt);
    for (int ir = 0; ir < rcnt; ir++) {
      int ccnt = Math.max(left.lengthAt(ir), right.lengthAt(ir));
      List<Expr> elements = new ArrayList<>(ccnt);
      for (int ic = 0; ic < ccnt; ic++) {
        Expr lval = left.elementAt(ir, ic);
        Expr rval = right.elementAt(ir, ic);
        // Matrix.elementAt returns null past the last row; such gaps count as ZERO.
        lval = lval == null ? IntValue.ZERO : lval;
        rval = rval == null ? IntValue.ZERO : rval;
        
        elements.add(combineElements(lval, rval));
      }
      
      rows.add(new VectorExpr(elements));
    }
    return left instanceof VectorExpr && right instanceof VectorExpr ? rows.get(0) : new Matrix(rows);
  }
  
  protected abstract Expr combineElements(Expr val1, Expr val2);
}
