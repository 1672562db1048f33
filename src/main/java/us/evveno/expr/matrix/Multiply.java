/*
 * Defines a two-operand matrix node whose strategies divide: MatrixProduct evaluates numerically,
 * ElementProduct combines elements symbolically, and derivative goes through a MatrixMultiply. The
 * implicit flag comes from a constructor argument or from the FractionInfo's fraction field. It
 * picks the slash or the divide sign as operator text, makes isStrict true and changes getSeries
 * from 130 to 140.
 */
package us.evveno.expr.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.node.Comparison;
import us.evveno.display.FractionInfo;
import us.evveno.display.TokenTable;

/**
 * Expr to divide two values
 */
public class Multiply extends BinaryNode implements Comparison<MatrixExpr, Expression> {
  public static final MatrixOp matrixOp = new MatrixProduct();
  
  public static final ElementOp elementOp = new ElementProduct();
  
  public static final ExpressionOp  expressionOp = new MatrixMultiply();
  
  /**
   * Defaults to false for the two-argument constructor.
   */
  protected boolean implicit;

  public Function evaluate(CalcContext context) {
    return this.evaluateRelation(context);
  }

  public Expr isNumeric() {
    return this.derivative();
  }

  public Multiply(MatrixExpr left, MatrixExpr right) {
    super(left, right);
  }

  public Multiply(MatrixExpr left, MatrixExpr right, boolean implicit) {
    super(left, right);
    this.implicit = implicit;
  }

  public Multiply(MatrixExpr left, MatrixExpr right, FractionInfo context) {
    super(left, right, context);
    // context must be non-null, since its fraction field (the slash form) is read.
    this.implicit = context.fraction;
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
    // Passing implicit on keeps the operator form when substitution rebuilds the node.
    return new Multiply(left, right, implicit);
  }

  public String getOperator() {
    return implicit ? TokenTable.slash.getText(): TokenTable.divideSign.getText();
  }

  public boolean isStrict() {
    return implicit;
  }

  public int getSeries() {
    return implicit ? 140 : 130;
  }
}
