/*
 * Defines the matrix sum node and gives it three static strategies, one for each way it can be
 * reduced. evaluateRelation evaluates both operands numerically through matrixOp. derivativeValue
 * combines elements through elementOp without evaluating them. derivative reduces both operands
 * and, through expressionOp, either adds them element by element or rebuilds an Add node. evaluate
 * and isNumeric route to evaluateRelation and derivative.
 */
package us.evveno.expr.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.node.BinaryExpression;
import us.evveno.a.number.NumericValue;
import us.evveno.display.FractionInfo;

/**
 * Expr to add two arguments
 */
public class Add extends BinaryNode implements BinaryExpression<MatrixExpr, Expression> {
  /**
   * Per-element combine calls add on its two arguments. MatrixOp passes it a convert result
   * and one operand, not the two raw operands.
   */
  public static final MatrixOp matrixOp = new MatrixOp() {
      protected NumericValue combineElements(NumericValue left, NumericValue right) {
        return left.add(right);
      }
    };
    
  /**
   * Adds element expressions through MatrixOps.addScalars with a null third argument;
   * derivativeValue uses it, and expressionOp reuses it.
   */
  public static final ElementOp elementOp = new ElementOp() {
      protected us.evveno.function.Expr combineElements(us.evveno.function.Expr left, us.evveno.function.Expr right) {
        return MatrixOps.addScalars(left, right, null);
      }
    };
  
  public static final ExpressionOp  expressionOp = new ExpressionOp() {
      protected us.evveno.function.Expr combineElements(us.evveno.function.Expr left, us.evveno.function.Expr right) {
        // Each element sum is simplified after it is built, so symbolic results are reduced
        // element by element.
        return elementOp.combineElements(left, right).simplify();
      }
      
      // Called when an operand is not a concrete Expression, so the sum stays an unevaluated Add.
      protected MatrixExpr createExpression(MatrixExpr left, MatrixExpr right) {
        return new Add(left, right);
      }
    };

  public Function evaluate(CalcContext context) {
    return this.evaluateRelation(context);
  }

  public Expr isNumeric() {
    return this.derivative();
  }

  public Add(MatrixExpr left, MatrixExpr right) {
    super(left, right);
  }
  
  public Add(MatrixExpr left, MatrixExpr right, FractionInfo context) {
    super(left, right, context);
  }

  public Expression evaluateRelation(CalcContext context) {
    return matrixOp.create(left, right, context);
  }
  
  public Expression derivativeValue() {
    return elementOp.evaluate(left, right);
  }
  
  public MatrixExpr derivative() {
    return expressionOp.combineExpressions(left, right);
  }
  
  protected MatrixExpr create(MatrixExpr left, MatrixExpr right) {
    return new Add(left, right);
  }

  public String getOperator() {
    return "+";
  }

  public int getSeries() {
    return 120;
  }
}
