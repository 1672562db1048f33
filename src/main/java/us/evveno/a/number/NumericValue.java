package us.evveno.a.number;

import us.evveno.display.Displayable;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.function.FunctionExpr;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.expr.matrix.Expression;
import us.evveno.expr.matrix.ScalarExpr;

/**
 * Base for numbers treated as constant expressions. Evaluating, simplifying or substituting
 * returns a number, and its derivative is zero.
 */
public abstract class NumericValue implements FunctionExpr, Function, Displayable {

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
		return toText (false);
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

	public abstract NumericValue convert (NumericValue n);
	public abstract NumericValue add (NumericValue n);
	public abstract NumericValue subtract (NumericValue n);
	public abstract NumericValue multiply (NumericValue n);
	public abstract NumericValue divide (NumericValue n);
	public abstract NumericValue power (NumericValue n);

	public abstract boolean asVariable ();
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
	public FunctionExpr simplify() {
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
	public FunctionExpr differentiate(SymbolRef name) {
		return equalsSymbol (name);
	}

	@Override
	public FunctionExpr substitute(SymbolRef name, Expr expr) {
		return bindWith (name, expr);
	}

	@Override
	public Expr substituteExpr(SymbolRef name, Expr expr) {
		return bindWith (name, expr);
	}

	public NumericValue bindWith(SymbolRef name, Expr expr) {
		// Numbers hold no symbols, so substitution leaves them unchanged.
		return this;
	}
	
	@Override
	public int precedence () {
		// Default rank for plain numbers. PolarComplex and MixedFraction report lower ranks, so
		// they are parenthesized in more contexts.
		return 200;
	}

	@Override
	public LimitValue toLimit (LimitPoint limit) {
		return new LimitValue (this);
	}

}
