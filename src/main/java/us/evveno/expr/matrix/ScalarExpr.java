/*
 * Wraps one function expression as a 1x1 matrix. Row 0, column 0 gives the value; higher indices
 * give null and row lengths of 0. simplify and derivative return a new wrapper around the
 * simplified value. Substitution returns the same object when the value is unchanged. Equality,
 * equivalence, formatting and hashing all delegate to the wrapped value.
 */
package us.evveno.expr.matrix;

import java.util.Iterator;
import java.util.NoSuchElementException;

import us.evveno.a.number.NumericValue;
import us.evveno.display.ParseInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;

/**
 * Defines a single expression as a boxed matrix
 * 
 */
public class ScalarExpr extends Expression {

	protected us.evveno.function.Expr value;

	public ScalarExpr(final us.evveno.function.Expr p) {
		super();
		value = p;
	}

	public ParseInfo parseInfo() {
		return null;
	}

	@Override
	public int getRight() {
		return 1;
	}

	@Override
	public int columnCount() {
		return 1;
	}

	@Override
	public int lengthAt(final int n) {
		// Row 0 has one column and any higher row has none; lengthAt(1) is 0, and a negative n
		// gives 1.
		return (n > 0) ? 0 : 1;
	}

	@Override
	public VectorExpr rowAt(final int i) {
		// rowAt(0) builds a new one-element VectorExpr on every call.
		return (i > 0) ? null : new VectorExpr(value);
	}

	public us.evveno.function.Expr getValue2() {
		return value;
	}

	public us.evveno.function.Expr elementAt(final int i) {
		// Only indices of 1 and above give null, so a negative index also returns the value.
		return (i >= 1) ? null : value;
	}

	@Override
	public us.evveno.function.Expr elementAt(final int j, final int i) {
		// j is the row and i the column: (0,0) gives the value, while (1,0) and (0,1) give null.
		return (j > 0) ? null : elementAt(i);
	}

	@Override
	public MatrixExpr derivative() {
		return copy();
	}

	@Override
	public Expression derivativeValue() {
		// Returns this unchanged, unlike derivative(), which returns a simplified copy.
		return this;
	}

	@Override
	public Expression simplify() {
		return copy();
	}

	@Override
	public Expression evaluateRelation(final CalcContext context) {
		// A value that is already a Function is kept, and the node itself is returned; otherwise
		// the value is evaluated in the context and wrapped again.
		return (value instanceof Function) ? this : new ScalarExpr(
				value.evaluateRelation(context));
	}

	@Override
	public Function evaluate(final CalcContext context) {
		return evaluateRelation(context);
	}

	public ScalarExpr self() {
		return this;
	}

	public ScalarExpr copy() {
		return new ScalarExpr(value.simplify());
	}

	public ScalarExpr substituteExpr(final SymbolRef symbol,
			final Expr statement) {
		final us.evveno.function.Expr q = value.substitute2(symbol, statement);
		// The identity check lets FunctionExpr.substitute2 keep its node when the symbol does not
		// occur.
		return (q != value) ? new ScalarExpr(q) : this;
	}

	@Override
	public Expression bind(final SymbolRef symbol, final Expr statement) {
		return substituteExpr(symbol, statement);
	}

	@Override
	public int getSeries() {
		return value.getSeries();
	}

	@Override
	public String format3(final boolean newline) {
		return value.format3(newline);
	}

	@Override
	public void appendTo(final StringBuilder sb, final int precedence) {
		value.appendTo(sb, precedence);
	}

	@Override
	public NumericValue getValue() {
		// A non-numeric value is evaluated in a new default CalcContext, not in any caller's
		// context.
		return (value instanceof NumericValue) ? (NumericValue) value : value
				.evaluateRelation(new CalcContext());
	}

	/**
	 * Returns formula
	 * 
	 * @return Expr
	 */
	@Override
	public Expression getFormula() {
		return this;
	}

	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof ScalarExpr) ? sameScalar((ScalarExpr) obj)
				: false;
	}

	@Override
	public boolean sameAs(final Expr p) {
		return (p instanceof ScalarExpr) ? sameScalar((ScalarExpr) p) : false;
	}

	protected boolean sameScalar(final ScalarExpr p) {
		return value.sameAs(p.value);
	}

	@Override
	public boolean isEquivalent(final Expr p) {
		return (p instanceof ScalarExpr) ? value
				.isEquivalent(((ScalarExpr) p).value) : false;
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public Iterator<us.evveno.function.Expr> iterator() {
		return new Iterator<us.evveno.function.Expr>() {
			// A one-shot flag: the first next() returns the value and afterwards hasNext is false.
			boolean isNotDone = true;

			@Override
			public boolean hasNext() {
				return isNotDone;
			}

			@Override
			public us.evveno.function.Expr next() {
				if (isNotDone) {
					isNotDone = false;
					return value;
				}
				throw new NoSuchElementException();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

		};
	}
}
