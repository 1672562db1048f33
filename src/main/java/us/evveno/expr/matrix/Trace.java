/*
 * Computes the trace by building the diagonal sum through MatrixOps.trace, then evaluating,
 * differentiating or simplifying that sum as requested. A non-Expression argument stays a symbolic
 * Trace when simplified.
 */
package us.evveno.expr.matrix;

import us.evveno.a.number.NumericValue;
import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.SymbolRef;

/**
 * Calculates trace (sum of diagonal elements) of matrix.
 * 
 * 
 */
public class Trace extends FunctionExpr {

	public Trace(final MatrixExpr p) {
		super("tr", p);
	}

	public Trace(final MatrixExpr p, final ExprInfo info) {
		super("tr", p, info);
	}

	@Override
	protected NumericValue evaluateWith(final Expression p,
			final CalcContext context) {
		return MatrixOps.trace(p).evaluateRelation(context);
	}

	@Override
	protected us.evveno.function.Expr differentiate(final Expression p,
			final SymbolRef symbol) {
		return MatrixOps.trace(p).differentiate(symbol);
	}

	@Override
	protected us.evveno.function.Expr toExpression(final MatrixExpr p) {
		if (p instanceof Expression) {
			// The diagonal sum is simplified right away, so tr of a concrete matrix becomes an
			// ordinary expression.
			return MatrixOps.trace((Expression) p).simplify();
		}
		return new Trace(p);
	}

	@Override
	protected us.evveno.function.Expr rebuild(final MatrixExpr p) {
		return new Trace(p);
	}

}
