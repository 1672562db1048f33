/*
 * Sums a term over an index variable that runs from a lower to an upper bound in steps of one.
 * Through IteratedOperation's hooks, initialValue binds the index in the CalcContext and starts
 * the total at zero. hasNextTerm compares the index with the upper bound, evaluateTerm and
 * combineValues accumulate each term, and advance raises the index. termExpression and
 * combineTerms do the same work symbolically. All these hooks share the index binding held in the
 * context.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EqualsRelation;
import us.evveno.expr.EvalException;
import us.evveno.expr.matrix.MatrixOps;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.display.ExprInfo;

public class SumFunction extends IteratedOperation {

	private VariableRef variable;
	private Expr lowerBound;
	private Expr upperBound;
	/**
	 * Holds the raw first argument of the info constructor for getStart; the four-argument
	 * constructor leaves it null.
	 */
	private us.evveno.expr.Expr expression;

	public SumFunction(VariableRef variable, Expr lowerBound, Expr upperBound, Expr term) {
		super("sum", term);
		this.variable = variable;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	public SumFunction(us.evveno.expr.Expr a, Expr b, Expr x, ExprInfo info) {
		super("sum", x, info);
		// An equation such as i=1 supplies both the index and the lower bound, but its left side
		// must be a VariableRef to set the index. A bare variable sets only the index. Any other
		// expression becomes the lower bound with no index, and initialValue then rejects it.
		if (a instanceof EqualsRelation) {
			EqualsRelation r = (EqualsRelation) a;
			Expr var = r.getFormula();
			if (var instanceof VariableRef) {
				variable = (VariableRef) var;
			}
			lowerBound = r.getRight();
		} else if (a instanceof VariableRef) {
			variable = (VariableRef) a;
		} else {
			lowerBound = MatrixOps.toScalarExpression(a);
		}
		this.expression = a;
		this.upperBound = b;
	}

	@Override
	protected NumericValue transformValue(NumericValue v) {
		return v;
	}

	@Override
	protected Expr transformExpr(Expr v) throws EvalException {
		throw new EvalException();
	}

	@Override
	protected LimitValue evaluateWith(LimitValue v, LimitPoint x0) throws EvalException {
		throw new EvalException();
	}

	@Override
	protected Expr rebuild(Expr x) {
		return x;
	}

	@Override
	protected Expr rebuildWith(Expr x) {
		return new SumFunction(variable, lowerBound, upperBound, x);
	}

	@Override
	protected NumericValue initialValue(CalcContext ctx) throws EvalException {
		if (variable == null || lowerBound == null) {
			throw new EvalException("Precondition is missing");
		}
		NumericValue i0 = lowerBound.evaluateRelation(ctx);
		if (!(i0 instanceof RealValue)) {
			throw new EvalException("Expected real value");
		}
		// The lower bound becomes the first index value, and the total starts from zero.
		ctx.bind(variable, i0);
		return IntValue.ZERO;
	}

	@Override
	protected boolean hasNextTerm(CalcContext ctx) throws EvalException {
		if (upperBound == null) {
			throw new EvalException("Postcondition is missing");
		}
		// The upper bound is re-evaluated on every check, and the test is inclusive. Bounds 1 and
		// 3 give index values 1, 2 and 3, while a lower bound above the upper bound gives no
		// terms.
		NumericValue i = upperBound.evaluateRelation(ctx);
		if (!(i instanceof RealValue)) {
			throw new EvalException("Expected real value");
		}
		return ((RealValue) ctx.lookup(variable)).compareValue((RealValue) i) <= 0;
	}

	@Override
	protected NumericValue evaluateTerm(CalcContext ctx) {
		return argument.evaluateRelation(ctx);
	}

	@Override
	protected Expr termExpression(CalcContext ctx) {
		return argument.substitute2(variable, ctx.lookup(variable)).simplify();
	}

	@Override
	protected void advance(CalcContext ctx) {
		// The step is always one from the starting value, so a lower bound of 0.5 with upper bound
		// 2 visits 0.5 and 1.5.
		RealValue i = ((RealValue) ctx.lookup(variable)).add(IntValue.ONE);
		ctx.bind(variable, i);
	}

	@Override
	protected NumericValue combineValues(NumericValue x, NumericValue y) {
		return y.convert(x).add(y);
	}

	@Override
	protected Expr combineTerms(Expr x, Expr y) {
		return new Plus(x, y).simplify();
	}

	@Override
	public String format3(boolean preferExpr) {
		StringBuilder b = new StringBuilder();
		if (preferExpr) {
			// preferExpr selects the sigma sign over the word sum. Missing parts print as ?, as in
			// sum[i=1, n](term).
			b.append("\u03A3");
		} else {
			b.append("sum");
		}
		b.append("[");
		if (variable != null) {
			b.append(variable.format3(preferExpr));
		} else {
			b.append("?");
		}
		b.append("=");
		if (lowerBound != null) {
			b.append(lowerBound.format3(preferExpr));
		} else {
			b.append("?");
		}
		b.append(", ");
		if (upperBound != null) {
			b.append(upperBound.format3(preferExpr));
		} else {
			b.append("?");
		}
		b.append("]");
		String exr = argument.format3(preferExpr);
		// If the argument is already wholly enclosed in parentheses, it is not wrapped again, which
		// avoids doubled parentheses.
		if (ProductFunction.isWhollyEnclosed(exr)) {
			b.append(exr);
		} else {
			b.append("(").append(exr).append(")");
		}
		return b.toString();
	}

	@Override
	public void appendTo(StringBuilder b, int precedence) {
		// Unlike format3, this always uses the sigma sign, puts no space after the comma and
		// always wraps the argument in parentheses.
		b.append("\u03A3");
		b.append("[");
		if (variable != null) {
			variable.appendTo(b, 21);
		} else {
			b.append("?");
		}
		b.append("=");
		if (lowerBound != null) {
			lowerBound.appendTo(b, 21);
		} else {
			b.append("?");
		}
		b.append(",");
		if (upperBound != null) {
			upperBound.appendTo(b, 11);
		} else {
			b.append("?");
		}
		b.append("]");
		b.append("(");
		argument.appendTo(b, 0);
		b.append(")");
	}

	@Override
	public us.evveno.expr.Expr getStart() {
		return expression;
	}

	@Override
	public us.evveno.expr.Expr getEnd() {
		return upperBound;
	}
}
