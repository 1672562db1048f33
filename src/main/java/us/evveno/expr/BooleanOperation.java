/*
 * Base class for boolean binary nodes over Expr operands whose result type is Boolean.
 * Substitution rebuilds the node through the subclass factory create only when an operand actually
 * changes.
 */
package us.evveno.expr;

import us.evveno.a.number.BooleanConstant;
import us.evveno.display.FractionInfo;
import us.evveno.expr.node.BinaryOperation;

abstract public class BooleanOperation extends BinaryOperation<Expr, BooleanConstant> implements Proposition {
	@Override
	public Expr substitute(SymbolRef variable, Expr expr) {
		return substitute2(variable, expr);
	}

	public BooleanOperation(Expr n1, Expr n2) {
		super(n1, n2);
	}

	public BooleanOperation(Expr n1, Expr n2, FractionInfo fractionInfo) {
		super(n1, n2, fractionInfo);
	}

	@Override
	public Proposition substitute2(SymbolRef variable, Expr expr) {
		Expr left = this.left.substitute(variable, expr);
		Expr right = this.right.substitute(variable, expr);
		// Returning this when neither operand changed lets callers detect a no-op substitution by
		// identity.
		return left == this.left && right == this.right ? this : create(left, right);
	}

	protected abstract Proposition create(Expr n1, Expr n2);

  @Override
  public ExprType getType() {
    return ExprType.Boolean;
  }

}
