package us.evveno.a.number;

import us.evveno.display.Displayable;
import us.evveno.display.ParseInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.expr.matrix.Expression;
import us.evveno.expr.matrix.ScalarExpr;

/**
 * Base for numbers treated as constant expressions. Evaluating, simplifying or substituting
 * returns a number, and its derivative is zero.
 */
public abstract class NumericValue implements us.evveno.function.Expr, Function, Displayable {

	@Override
	public NumericValue evaluateRelation (CalcContext context) {
		return this;
	}

	@Override
	public ExprType getType () {
		return ExprType.Number; 
	}

	@Override
	public String toString () {
		return format3 (false);
	}

	@Override
	public boolean equals (Object o) {
		// Equality is decided by the subclass's sameValue, and any non-numeric object is unequal.
		return o instanceof NumericValue ?	sameValue ((NumericValue) o) : false;
	}

	@Override
	public NumericValue getValue () {
		return this;
	}

	@Override
	public Expression getFormula () {
		return new ScalarExpr (this);
	}

	public abstract int sign ();

	/** Converts n to this value's type where possible; otherwise returns n unchanged. */
	public abstract NumericValue convert (NumericValue n);
	/** this + n */
	public abstract NumericValue add (NumericValue n);
	/** this - n */
	public abstract NumericValue subtract (NumericValue n);
	/** this * n */
	public abstract NumericValue multiply (NumericValue n);
	/** this / n */
	public abstract NumericValue divide (NumericValue n);
	/** this ^ n */
	public abstract NumericValue power (NumericValue n);

	/** this ^ n, the same as power(NumericValue) */
	public NumericValue pow (NumericValue n) {
		return power (n);
	}

	/** true when the value is approximate */
	public abstract boolean asVariable ();
	public abstract String format3 (boolean unicode);

	/**
	 * How the number was written in the parsed text, or null for a computed number.
	 */
	public ParseInfo getFormatInfo () {
		return null;
	}
	public abstract boolean isSimilar (NumericValue o);
	public abstract boolean sameValue (NumericValue o);
  public abstract NumericValue negateValue ();
	
  @Override
  public boolean sameAs (Expr expr) {
  	return expr instanceof NumericValue ? sameValue ((NumericValue) expr) : false;
  }
  
  @Override
  public boolean isEquivalent (Expr expr) {
  	// This check is looser than sameAs because it uses isSimilar, which for reals compares by
  	// value across representations.
  	return expr instanceof NumericValue ?	isSimilar ((NumericValue) expr) : false;
  }

  @Override
  public Expr isNumeric() {
  	return simplifyParts ();
  }

	@Override
	public Function evaluate(CalcContext context) {
		return evaluateRelation (context);
	}

	@Override
	public us.evveno.function.Expr simplify() {
		return simplifyParts ();
	}
	
	/**
	 * Simplifies the parts of this number.
	 * 
	 * The default implementation returns 'this' without change.
	 * 
	 * @return a new numeric value, or 'this', if no change is made
	 */
	public NumericValue simplifyParts () {
		return this;
	}

	public NumericValue equalsSymbol(SymbolRef name) {
		// A constant has zero derivative with respect to any symbol.
		return IntValue.ZERO;
	}

	@Override
	public us.evveno.function.Expr differentiate(SymbolRef name) {
		return equalsSymbol (name);
	}

	@Override
	public Expr substitute(SymbolRef name, Expr expr) {
		return bindWith (name, expr);
	}

	@Override
	public us.evveno.function.Expr substitute2(SymbolRef name, Expr expr) {
		return bindWith (name, expr);
	}

	public NumericValue bindWith(SymbolRef name, Expr expr) {
		// Numbers hold no symbols, so substitution leaves them unchanged.
		return this;
	}
	
	public int precedence () {
		// Default rank for plain numbers. PolarComplex and MixedFraction report lower ranks, so
		// they are parenthesized in more contexts.
		return 200;
	}

	@Override
	public LimitValue evaluateAt (LimitPoint limit) {
		return new LimitValue (this);
	}

	/** Binding rank of the number, as precedence(). */
	public int getSeries () {
		return precedence ();
	}

}
