/*
 * Holds source text that could not be read as a matrix expression, along with its parse info. It
 * displays as the text between question marks, or as a bare "?" when the text is null or empty.
 * Substitution, derivative and isNumeric return it unchanged, and evaluation throws EvalException.
 * Comparison and hashing both use the formatted string.
 */
package us.evveno.expr.matrix;

import us.evveno.display.Displayable;
import us.evveno.display.ParseInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;

/**
 * Generic unknown expression
 */
public class UnknownExpr implements MatrixExpr, Displayable {

	private String text;

	private ParseInfo info;

	public UnknownExpr(String s, ParseInfo p) {
		text = s;
		info = p;
	}

	public ParseInfo parseInfo() {
		return info;
	}

	@Override
	public MatrixExpr substitute2(SymbolRef symbol, Expr statement) {
		return this;
	}

	@Override
	public Expr substitute(SymbolRef symbol, Expr statement) {
		return substitute2(symbol, statement);
	}

	@Override
	public Expression evaluateRelation(CalcContext context) {
		throw sneakyThrow(new EvalException("Unknown expression"));
	}

	@Override
	public MatrixExpr derivative() {
		return this;
	}

	@Override
	public Expression derivativeValue() {
		throw sneakyThrow(new EvalException("Unknown expression"));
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
		// Same value as VectorExpr's series; EmptyExpr uses 200.
		return 190;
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
		if ((text == null) || (text.length() == 0)) {
			return "?";
		}
		// For example, text "abc" gives "?abc?".
		return "?" + text + "?";
	}

	@Override
	public void appendTo(StringBuilder sb, int precedence) {
		if ((text != null) && (text.length() > 0)) {
			// Writes the raw text without question marks, and writes nothing when the text is null
			// or empty.
			sb.append(text);
		}
	}

	public String getText() {
		return text;
	}

	@Override
	public boolean sameAs(Expr p) {
		// Matching uses the formatted string, so null text and empty text match each other, since
		// both format as "?".
		return (p instanceof UnknownExpr) ? format3(false).equals(
				((Expr) p).format3(false)) : false;
	}

	@Override
	public boolean isEquivalent(Expr p) {
		return (p instanceof UnknownExpr) ? format3(false).equals(
				((Expr) p).format3(false)) : false;
	}

	@Override
	public int hashCode() {
		// Uses the same string as sameAs, so matching instances hash alike.
		return format3(false).hashCode();
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			final Throwable t) throws T {
		throw (T) t;
	}
}
