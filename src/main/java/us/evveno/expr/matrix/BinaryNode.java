/*
 * Gives the shared base for two-operand matrix nodes: it fixes their type as Matrix, routes
 * evaluate to evaluateRelation and isNumeric to derivative, and handles substitution by rebuilding
 * through the subclass factory create.
 */
package us.evveno.expr.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.ExprType;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.BinaryOperation;
import us.evveno.display.FractionInfo;

public abstract class BinaryNode extends BinaryOperation<MatrixExpr, Expression> implements MatrixExpr {
  public Expr substitute(SymbolRef ref, Expr newVal) {
    return this.substitute2(ref, newVal);
  }

  public BinaryNode(MatrixExpr left, MatrixExpr right) {
    super(left, right);
  }
  
  public BinaryNode(MatrixExpr left, MatrixExpr right, FractionInfo context) {
    super(left, right, context);
  }
  
  protected abstract MatrixExpr create(MatrixExpr left, MatrixExpr right);
  
  public MatrixExpr substitute2(SymbolRef sym, Expr val) {
    MatrixExpr lft1 = left.substitute2(sym, val);
    MatrixExpr rgt1 = right.substitute2(sym, val);
    
    // A new node is built only when substitution changed a child by reference; otherwise this same
    // instance is returned, so an unchanged tree keeps its identity and nothing is allocated.
    return lft1 != left || rgt1 != right ? create(lft1, rgt1): this;
  }
  

  public ExprType getType() {
    return ExprType.Matrix;
  }

  public Function evaluate(CalcContext context) {
    return this.evaluateRelation(context);
  }

  public Expr isNumeric() {
    return this.derivative();
  }
}
