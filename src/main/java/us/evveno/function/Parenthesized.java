/*
 * Wraps a numeric expression in brackets for display while passing evaluation, differentiation,
 * limits, simplification and substitution straight to the inner expression. simplify and
 * substitute2 return the inner results, so the wrapper drops out of the tree after either. format3
 * uses the stored open and close texts, while appendTo adds plain parentheses only when precedence
 * requires them.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.a.number.NumericValue;
import us.evveno.display.BoundedInfo;
import us.evveno.display.ParseInfo;
import us.evveno.expr.node.DelegatingNode;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

/**
 * Represents a number in parentheses.
 */
public class Parenthesized extends DelegatingNode<Expr> implements Expr {

	@Override
	public us.evveno.expr.Expr substitute(SymbolRef param, us.evveno.expr.Expr repl) {
		return substitute2(param, repl);
	}
	
	@Override
	public Function evaluate(CalcContext context) {
		return evaluateRelation(context);
	}

	public ParseInfo parseInfo() {
		return getStyle4();
	}

	@Override
	public us.evveno.expr.Expr isNumeric() {
		return simplify();
	}

	/**
	 * The plain constructor sets "(" and ")" and leaves style null, so getStyle4 and parseInfo
	 * return null for such instances.
	 */
	private String open, close;
	private BoundedInfo style;

	/**
	 * Constructor
	 * @param expr
	 */
	public Parenthesized(Expr expr) {
		super(expr);
		this.open = "(";
		this.close = ")";
	}

	/**
	 * Constructor
	 * @param expr
	 */
	public Parenthesized(Expr expr, BoundedInfo style) {
		super(expr);
		// The bracket texts come from the style, so display can use other bracket forms.
		this.open = style.leftText;
		this.close = style.rightText;
		this.style = style;
	}

	@Override
	public NumericValue evaluateRelation(CalcContext context) {
		return inner.evaluateRelation(context);
	}

	@Override
	public Expr differentiate(SymbolRef param) {
		return inner.differentiate(param);
	}

	@Override
	public LimitValue evaluateAt(LimitPoint context) throws EvalException {
		return inner.evaluateAt(context);
	}

	@Override
	public Expr simplify() {
		return inner.simplify();
	}

	@Override
	public Expr substitute2(SymbolRef param, us.evveno.expr.Expr repl) {
		return inner.substitute2(param, repl);
	}

	@Override
	public int getSeries() {
		return 190;
	}

	@Override
	public ExprType getType() {
		return ExprType.Number;
	}

	@Override
	public String format3(boolean simplest) {
		return open + inner.format3(simplest) + close;
	}

	/**
	 * Appends the display text of this object to the given string builder
	 * @param buf
	 * @param precedence
	 */
	@Override
	public void appendTo(StringBuilder buf, int precedence) {
		// Example: an inner quotient in slash form has series 140; asked for precedence 150, it
		// gets parentheses and is appended at precedence 0 so it does not wrap itself again.
		if (inner.getSeries() >= precedence) {
			inner.appendTo(buf, precedence);
		} else {
			buf.append("(");
			inner.appendTo(buf, 0);
			buf.append(")");
		}
	}

	/**
	 * Compares this with the given object
	 * @param obj object being compared
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality holds only against another Parenthesized, compared through equalsDelegate.
		if (obj instanceof Parenthesized) {
			return equalsDelegate((Parenthesized)obj);
		}
		return false;
	}

	@Override
	public boolean sameAs(us.evveno.expr.Expr expr) {
		if (expr instanceof Parenthesized) {
			return equalsDelegate((Parenthesized) expr);
		}
		return false;
	}

	public String getOpen() {
		return open;
	}
	public String getClose() {
		return close;
	}

	/**
	 * Retrieves display info
	 */
	public BoundedInfo getStyle4() {
		return style;
	}

}
