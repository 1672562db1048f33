/*
 * Combines two matrix expressions symbolically: it reduces each with derivative, then either
 * combines concrete Expressions element by element or builds a new unevaluated node through
 * createExpression. The subclass supplies combineElements for element pairs and createExpression
 * for the node. combine(Expr, Expr) is the BinaryCombiner entry point and expects both arguments
 * to be MatrixExpr.
 */
package us.evveno.expr.matrix;

import java.util.ArrayList;
import java.util.List;

import us.evveno.expr.Expr;
import us.evveno.expr.node.BinaryCombiner;
import us.evveno.a.number.IntValue;

public abstract class ExpressionOp implements BinaryCombiner {
  /**
   * Create a new Matrix expression
   */
  public Expr combine(Expr left, Expr right) {
    // The casts throw ClassCastException if either argument is not a MatrixExpr.
    return combineExpressions((MatrixExpr)left, (MatrixExpr)right);
  }
  
  /**
   * Create a new Matrix expression
   */
  public MatrixExpr combineExpressions(MatrixExpr left, MatrixExpr right) {
    // Both operands are reduced first, so a nested sum like (A+B)+C is folded from the inside
    // before this level is combined.
    MatrixExpr lft = left.derivative();
    MatrixExpr rgt = right.derivative();
    MatrixExpr result;
    
    if (lft instanceof Expression) {
      Expression e1 = (Expression)lft;
      // ScalarExpr is a kind of Expression, so the scalar cases are tested inside this branch; the
      // order of the tests decides which of the four element cases runs.
      if (rgt instanceof ScalarExpr) {
        if (lft instanceof ScalarExpr) {
          result = new ScalarExpr(combineElements(((ScalarExpr)e1).getValue2(), ((ScalarExpr)rgt).getValue2()));
        } else {
          result = applyRight(e1, ((ScalarExpr)rgt).getValue2());
        }
      } else if (rgt instanceof Expression) {
        Expression e2 = (Expression)rgt;
        if (lft instanceof ScalarExpr) {
          us.evveno.function.Expr val1 = ((ScalarExpr)lft).getValue2();
          result = applyLeft(val1, e2);
        } else {
          result = combine(e1, e2);
        }
      } else {
        // A right operand that is not a concrete Expression cannot be combined element-wise, so
        // the pair is kept as a node.
        result = createExpression(e1, rgt);
      }
    } else {
      // Whenever the left is not an Expression the result is a node; both arms call the same
      // createExpression.
      result = rgt instanceof Expression ? 
        createExpression(lft, (Expression)rgt) : 
        createExpression(lft, rgt);
    }
    
    return result;
  }
  
  protected Expression applyRight(Expression left, us.evveno.function.Expr right) {
    int rcnt = left.getRight();
    List<VectorExpr> rows = new ArrayList<>(rcnt);
    for (int ir = 0; ir < rcnt; ir++) {
      int ccnt = left.lengthAt(ir);
    List<us.evveno.function.Expr> elements = new ArrayList<>(ccnt);
    for (int ic = 0; ic < ccnt; ic++) {
      us.evveno.function.Expr lval = left.elementAt(ir, ic);
      
      elements.add(combineElements(lval, right));
    }
      
      rows.add(new VectorExpr(elements));
    }
    return left instanceof VectorExpr ? rows.get(0): new Matrix(rows);
  }
  
  protected Expression applyLeft(us.evveno.function.Expr left, Expression right) {
    int rcnt = right.getRight();
    List<VectorExpr> rows = new ArrayList<>(rcnt);
    for (int ir = 0; ir < rcnt; ir++) {
      int ccnt = right.lengthAt(ir);
      List<us.evveno.function.Expr> elements = new ArrayList<>(ccnt);
      for (int ic = 0; ic < ccnt; ic++) {
        us.evveno.function.Expr rval = right.elementAt(ir, ic);
        
        elements.add(combineElements(left, rval));
      }
      
      rows.add(new VectorExpr(elements));
    }
    return right instanceof VectorExpr ? rows.get(0) : new Matrix(rows);
  }
  
  public Expression combine(Expression left, Expression right) {
    // Shapes are padded to the larger row count and row length, with missing elements taken as
    // ZERO, as in ElementOp.combine.
    int rcnt = Math.max(left.getRight(), right.getRight());
    List<VectorExpr> rows = new ArrayList<>(rcnt);
    for (int ir = 0; ir < rcnt; ir++) {
      int ccnt = Math.max(left.lengthAt(ir), right.lengthAt(ir));
      List<us.evveno.function.Expr> elements = new ArrayList<>(ccnt);
      for (int ic = 0; ic < ccnt; ic++) {
        us.evveno.function.Expr lval = left.elementAt(ir, ic);
        us.evveno.function.Expr rval = right.elementAt(ir, ic);
        lval = lval == null ? IntValue.ZERO : lval;
        rval = rval == null ? IntValue.ZERO : rval;
        
        elements.add(combineElements(lval, rval));
      }
      
      rows.add(new VectorExpr(elements));
    }
    return left instanceof VectorExpr && right instanceof VectorExpr ? rows.get(0) : new Matrix(rows);
  }
  
  protected abstract MatrixExpr createExpression(MatrixExpr left, MatrixExpr right);
  
  protected abstract us.evveno.function.Expr combineElements(us.evveno.function.Expr val1, us.evveno.function.Expr val2);
}
