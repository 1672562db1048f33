/*
 * Evaluates a two-operand element-wise operation numerically. create turns each non-scalar operand
 * into an Expression through evaluateRelation and evaluates each scalar through its getValue2
 * expression. It then dispatches to the scalar-pair, scalar-matrix or matrix-matrix routine. Each
 * element pair goes through convert before the subclass combineElements sees it, and a vector
 * result is returned as a VectorExpr, any other as a Matrix.
 */
package us.evveno.expr.matrix;

import java.util.ArrayList;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.node.BinaryFactory;
import us.evveno.function.Expr;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;

/**
 * Generic element-wise two-argument operation that returns a Matrix value or expression
 */
public abstract class MatrixOp implements BinaryFactory<MatrixExpr, Expression>{

  /**
   * Create a new Matrix value or expression
   */
  public Expression create(MatrixExpr left, MatrixExpr right, CalcContext context) {
    Expression lft = left instanceof ScalarExpr ? (Expression)left: left.evaluateRelation(context);
    Expression rgt = right instanceof ScalarExpr ? (Expression)right: right.evaluateRelation(context);
    Expression result;
    
    if (lft instanceof ScalarExpr) {
      NumericValue literal = ((ScalarExpr)lft).getValue2().evaluateRelation(context);
      if (rgt instanceof ScalarExpr) {
        NumericValue val = ((ScalarExpr)rgt).getValue2().evaluateRelation(context);
        // combineElements gets the convert result of both values and the right value, not the two
        // operands as given.
        NumericValue sum = val.convert(literal);
        result = new ScalarExpr(combineElements(sum, val));
      } else {
        // With the scalar on the left, applyScalarRight receives it as its first argument; the
        // matrix-on-left case below uses applyScalarLeft.
        result = applyScalarRight(literal, rgt, context);
      }
    } else if (rgt instanceof ScalarExpr) {
      NumericValue literal = ((ScalarExpr)rgt).getValue2().evaluateRelation(context);
      result = applyScalarLeft(lft, literal, context);
    } else {
      result = combine(lft, rgt, context);
    }
    
    return result;
  }
  
  protected Expression applyScalarLeft(Expression left, NumericValue right, CalcContext context) {
    int rcnt = left.getRight();
    List<VectorExpr> rows = new ArrayList<>(rcnt);
    for (int ir = 0; ir < rcnt; ir++) {
      int ccnt = left.lengthAt(ir);
      List<Expr> elements = new ArrayList<>(ccnt);
      for (int ic = 0; ic < ccnt; ic++) {
        // Every element is evaluated, convert is called on the scalar with it, and that result is
        // combined with the scalar as the second argument.
        NumericValue lval = left.elementAt(ir, ic).evaluateRelation(context);
        NumericValue val = right.convert(lval);
        
        elements.add(combineElements(val, right));
      }
      
      rows.add(new VectorExpr(elements));
    }
    return left instanceof VectorExpr ? rows.get(0) : new Matrix(rows);
  }
  
  protected Expression applyScalarRight(NumericValue left, Expression right, CalcContext context) {
    int rcnt = right.getRight();
    List<VectorExpr> rows = new ArrayList<>(rcnt);
    // val carries over between elements and rows. Each element's convert takes the previous result,
    // not the original left scalar.
    NumericValue val = left;
    for (int ir = 0; ir < rcnt; ir++) {
      int cnt = right.lengthAt(ir);
    List<Expr> elements = new ArrayList<>(cnt);
    for (int ic = 0; ic < cnt; ic++) {
      NumericValue rval = right.elementAt(ir, ic).evaluateRelation(context);
      val = rval.convert(val);
      
      elements.add(combineElements(val, rval));
    }
      
      rows.add(new VectorExpr(elements));
    }
    return right instanceof VectorExpr ? rows.get(0) : new Matrix(rows);
  }


  
  public Expression combine(Expression left, Expression right, CalcContext context) {
    // The result spans the larger row count and, per row, the larger length; for a 2x2 and a 1x3
    // the rows have 3 and 2 elements.
    int rcnt = Math.max(left.getRight(), right.getRight());
    List<VectorExpr> rows = new ArrayList<>(rcnt);
    for (int ir = 0; ir < rcnt; ir++) {
      int ccnt = Math.max(left.lengthAt(ir), right.lengthAt(ir));
      List<Expr> elements = new ArrayList<>(ccnt);
      for (int ic = 0; ic < ccnt; ic++) {
        Expr lval = left.elementAt(ir, ic);
        Expr rval = right.elementAt(ir, ic);
        // A null element, meaning no such row, is taken as ZERO, so the shorter operand is padded
        // with zeros.
        NumericValue op1 = lval == null ? IntValue.ZERO : lval.evaluateRelation(context);
        NumericValue op2 = rval == null ? IntValue.ZERO : rval.evaluateRelation(context);
        // The right value converts the left, and combineElements receives that result with the
        // right value, the same order as the scalar pair in create.
        NumericValue sum = op2.convert(op1);
        
        elements.add(combineElements(sum, op2));
      }
      
      rows.add(new VectorExpr(elements));
    }
    return left instanceof VectorExpr && right instanceof VectorExpr ? rows.get(0) : new Matrix(rows);
  }
  
  protected abstract NumericValue combineElements(NumericValue val1, NumericValue val2);
}
