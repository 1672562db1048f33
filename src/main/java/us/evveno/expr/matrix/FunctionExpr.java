/*
 * Base for named functions that take one matrix argument and give a number. Each subclass fills in
 * four hooks. evaluateWith gets the argument after it is evaluated in the context, toExpression
 * gets argument.derivative() when simplifying, differentiate gets argument.derivativeValue(), and
 * rebuild wraps a changed argument in a new node. A checked EvalException from a hook, or from a
 * null argument, is rethrown unchecked by sneakyThrow. Two nodes match when their names are equal
 * and their arguments match by sameAs.
 */
package us.evveno.expr.matrix;

import us.evveno.a.number.NumericValue;
import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.FunctionNode;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

public abstract class FunctionExpr extends
		FunctionNode<MatrixExpr, NumericValue> implements us.evveno.function.Expr {

	public FunctionExpr(final String name, final MatrixExpr p) {
		super(name, p);
	}

	public FunctionExpr(final String name, final MatrixExpr p, final ExprInfo info) {
		super(name, p, info);
	}

	protected abstract NumericValue evaluateWith(Expression p,
			CalcContext context) throws EvalException;

	protected abstract us.evveno.function.Expr differentiate(Expression p,
			SymbolRef symbol);

	protected abstract us.evveno.function.Expr toExpression(MatrixExpr p)
			throws EvalException;

	protected abstract us.evveno.function.Expr rebuild(MatrixExpr p);

	@Override
	public us.evveno.function.Expr differentiate(final SymbolRef symbol) {
		// The subclass hook gets the argument's derivativeValue together with the symbol, not the
		// raw argument.
		return differentiate(argument.derivativeValue(), symbol);
	}

	@Override
	public Function evaluate(final CalcContext context) {
		return evaluateRelation(context);
	}

	@Override
	public NumericValue evaluateRelation(final CalcContext context) {
		try {
			// A null argument is reported as an EvalException, not as a NullPointerException;
			// simplify does the same check.
			if (argument == null)
				throw new EvalException();
			// The argument is evaluated first in the same context, so the hook works on concrete
			// Expression values.
			return evaluateWith(argument.evaluateRelation(context), context);
		} catch (final EvalException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public us.evveno.function.Expr simplify() {
		try {
			if (argument == null)
				throw new EvalException();
			// For an Expression argument, derivative() calls simplify(), so toExpression receives
			// the simplified matrix.
			return toExpression(argument.derivative());
		} catch (final EvalException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public us.evveno.function.Expr substitute2(final SymbolRef symbol,
			final Expr statement) {
		final MatrixExpr m = argument.substitute2(symbol, statement);
		// If substitution returns the same argument object, this node is kept; otherwise rebuild
		// builds a new node. VectorExpr always returns a new object, so a vector argument always
		// causes a rebuild.
		return (m != argument) ? rebuild(m) : this;
	}

	@Override
	public Expr substitute(final SymbolRef symbol, final Expr statement) {
		return substitute2(symbol, statement);
	}

	@Override
	public LimitValue evaluateAt(final LimitPoint limit) throws EvalException {
		throw new EvalException("Not supported");
	}

	@Override
	public ExprType getType() {
		// The result type is Number even though the argument is a matrix.
		return ExprType.Number;
	}

	@Override
	public Expr isNumeric() {
		return simplify();
	}

	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof FunctionExpr) ? sameFunction((FunctionExpr) obj)
				: false;
	}

	@Override
	public boolean sameAs(final Expr p) {
		return (p instanceof FunctionExpr) ? sameFunction((FunctionExpr) p)
				: false;
	}

	protected boolean sameFunction(final FunctionExpr p) {
		// Both the name and the argument must match, so a Norm and a Rank of the same matrix are
		// not the same.
		return name.equals(p.name) && argument.sameAs(p.argument);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			final Throwable t) throws T {
		throw (T) t;
	}
}
