/*
 * Wraps MatrixOps.rank as a numeric function. Evaluation computes the rank in the caller's
 * context. Simplification computes it at once for any Expression argument and keeps a symbolic
 * Rank otherwise. The derivative is always zero.
 */
package us.evveno.expr.matrix;

import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.SymbolRef;

/**
 * Calculates rank of matrix.
 * 
 * 
 */
public class Rank extends FunctionExpr {

	public Rank(final MatrixExpr p) {
		super("rank", p);
	}

	public Rank(final MatrixExpr p, final ExprInfo info) {
		super("rank", p, info);
	}

	@Override
	protected NumericValue evaluateWith(final Expression p,
			final CalcContext context) throws EvalException {
		final int i = MatrixOps.rank(p, context);
		// The integer rank is boxed as IntValue and evaluated so that the context can shape the
		// returned NumericValue.
		return new IntValue(i).evaluateRelation(context);
	}

	@Override
	protected us.evveno.function.Expr differentiate(final Expression p,
			final SymbolRef symbol) {
		return IntValue.ZERO;
	}

	@Override
	protected us.evveno.function.Expr toExpression(final MatrixExpr p)
			throws EvalException {
		if (p instanceof Expression) {
			// The rank is computed with a null context; an EvalException from it reaches
			// FunctionExpr.simplify, which rethrows it unchecked.
			return new IntValue(MatrixOps.rank((Expression) p, null));
		}
		return new Rank(p);
	}

	@Override
	protected us.evveno.function.Expr rebuild(final MatrixExpr p) {
		return new Rank(p);
	}

}
