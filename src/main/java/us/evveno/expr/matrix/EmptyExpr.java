/*
 * A placeholder matrix expression that prints as "?" and stands for nothing to compute.
 * Substitution, derivative and isNumeric hand back the same object, while evaluateRelation,
 * evaluate and derivativeValue throw EvalException through sneakyThrow. Every EmptyExpr compares
 * equal to every other and shares one hash code.
 */
package us.evveno.expr.matrix;

import us.evveno.display.Displayable;
import us.evveno.display.Info;
import us.evveno.display.ParseInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;

/**
 * Generic empty expression
 */
public class EmptyExpr implements MatrixExpr, Displayable {

	/**
	 * Set only by the second constructor; after the no-argument constructor, getInfo and parseInfo
	 * return null.
	 */
	protected Info info;
	
	protected boolean empty;

	public EmptyExpr() {
	}
	
	public EmptyExpr(Info i) {
		info = i;
	}
	
	public ParseInfo parseInfo() {
		return getInfo();
	}
	
	@Override
	public MatrixExpr substitute2(SymbolRef symbol, Expr statement) {
		// There are no symbols inside, so the same instance comes back, and identity checks by
		// callers see no change.
		return this;
	}

	@Override
	public Expr substitute(SymbolRef symbol, Expr statement) {
		return substitute2(symbol, statement);
	}

	@Override
	public Expression evaluateRelation(CalcContext context) {
		// EvalException is passed out by sneakyThrow even though this signature has no throws
		// clause.
		throw sneakyThrow(new EvalException("Empty expression"));
	}

	@Override
	public MatrixExpr derivative() {
		return this;
	}

	@Override
	public Expression derivativeValue() {
		throw sneakyThrow(new EvalException("Empty expression"));
	}

	@Override
	public Function evaluate(CalcContext context) {
	    return evaluateRelation(context);
	}
	
	@Override
	public Expr isNumeric() {
		return derivative();
	}

	@Override
	public int getSeries() {
		return 200;
	}

	@Override
	public ExprType getType() {
		return ExprType.Matrix;
	}

	@Override
	public String toString() {
		return format3(false);
	}

	@Override
	public String format3(boolean newLine) {
		return "?";
	}

	@Override
	public void appendTo(StringBuilder sb, int precedence) {
	}

	public boolean isEmpty() {
		return empty;
	}
	
	public Info getInfo() {
		return info;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality ignores info, so hashCode uses the class hash to stay consistent with it.
		return (obj instanceof EmptyExpr);
	}
	
	@Override
	public int hashCode() {
		return EmptyExpr.class.hashCode();
	}
	
	@Override
	public boolean sameAs(Expr p) {
		return (p instanceof EmptyExpr);
	}
	
	@Override
	public boolean isEquivalent(Expr p) {
		return (p instanceof EmptyExpr);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			final Throwable t) throws T {
		throw (T) t;
	}
}
