/*
 * Gives a named matrix value: a name and argument passed to MatrixFunction, plus an operand that
 * evaluation and simplification delegate to. When the operand is null, numeric and element
 * evaluation throw EvalException "No value", while derivative and substitute2 return this node
 * unchanged.
 */
package us.evveno.expr.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolKind;
import us.evveno.expr.SymbolRef;
import us.evveno.function.ReferenceFunction;
import us.evveno.function.VariableRef;
import us.evveno.display.GroupInfo;

/**
 * Expr with a name and argument
 */
public class NamedExpression extends MatrixFunction {
  protected MatrixExpr operand;

  public Expr substitute(SymbolRef ref, Expr value) {
    return this.substitute2(ref, value);
  }

  public Function evaluate(CalcContext context) {
    return this.evaluateRelation(context);
  }

  public Expr isNumeric() {
    return this.derivative();
  }

  public NamedExpression(String name, Expr arg, MatrixExpr operand) {
    super(name, arg);
    this.operand = operand;
  }

  public NamedExpression(String name, Expr arg, MatrixExpr operand, GroupInfo context) {
    super(name, arg, context);
    this.operand = operand;
  }

  public MatrixFunction self() {
    return this;
  }

  public int getSeries() {
    return 200;
  }
  
  public SymbolKind getFormula() {
    return SymbolKind.Fixed;
  }
  
  public VariableRef asAxis() {
    // The operand is turned into a scalar expression through MatrixOps before it is wrapped with
    // the name and argument.
    return new ReferenceFunction(name, argument, MatrixOps.toScalarExpression(operand));
  }

  public Expression evaluateRelation(CalcContext context) {
    if (operand == null) {
      throw rethrow(new EvalException("No value"));
    }
    return operand.evaluateRelation(context);
  }

  public Expression derivativeValue() {
    if (operand == null) {
      throw rethrow(new EvalException("No value"));
    }
    return operand.derivativeValue();
  }

  public Expr resolve(CalcContext context) {
    // Returns null when no operand was given.
    return operand;
  }

  public MatrixExpr derivative() {
    return operand != null ? operand.derivative() : this;
  }

  public MatrixExpr substitute2(SymbolRef oldSym, Expr newVal) {
    // With an operand, the result is the substituted operand itself, so the name wrapper is not
    // kept.
    return operand != null ? operand.substitute2(oldSym, newVal) : this;
  }

  /**
   * Throws a checked exception without declaring it
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Same undeclared checked throw as in Matrix.
    throw (T) thrown;
  }
}
