/*
 * Base for real numbers. The NumericValue arithmetic overloads pass a real operand to the
 * RealValue overloads that subclasses supply, and otherwise hand the operation to the non-real
 * operand. Simplification goes through normalizeReal, which by default returns the value itself.
 */
package us.evveno.a.number;

import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.algebra.exprs.ExprComparable;

public abstract class RealValue extends NumericValue 
implements Comparable, ExprComparable {

	public abstract int compareValue (RealValue a);
	/** Converts a to this value's type where possible; otherwise returns a unchanged. */
	public abstract RealValue convert (RealValue a);
	/** this + a */
	public abstract RealValue add (RealValue a);
	/** this - a */
	public abstract RealValue subtract (RealValue a);
	/** this / a */
	public abstract RealValue divide (RealValue a);
	/** this * a */
	public abstract RealValue multiply (RealValue a);
	public abstract RealValue negate ();
	/** this ^ n */
	@Override
	public abstract NumericValue pow (NumericValue n);
	/** true when the value is approximate */
	public abstract boolean isApproximate ();

	/**
	 * Subclasses implement pow; routing power to it keeps NumericValue.pow and power from calling
	 * each other endlessly.
	 */
	@Override
	public NumericValue power (NumericValue n) {
		return pow (n);
	}

	@Override
	public boolean asVariable () {
		return isApproximate ();
	}

	/** Binding rank of the real. */
	public int rank () {
		return 200;
	}

	@Override
	public int precedence () {
		return rank ();
	}
	
	@Override
	public NumericValue negateValue () {
		return this.negate ();
	}
	
	@Override
	public Expr isNumeric () {
		return normalizeReal ();
	}
	
	@Override
	public us.evveno.function.Expr simplify () {
		return normalizeReal ();
	}
	
	@Override
	public NumericValue simplifyParts() {
		return normalizeReal ();
	}

	@Override
	public int compareTo (Object o) {
		// A non-real argument fails the cast with ClassCastException.
		return compareValue ((RealValue) o);
	}

	public int compareReal (RealValue a) throws EvalException {
		// A NaN argument has no order either (RealNumber checks its own value).
		if (a instanceof RealNumber && Double.isNaN (((RealNumber) a).value))
			throw new EvalException ("NaN");
		return compareValue (a);
	}
	
	@Override
	public int compareWith (ExprComparable ec) throws EvalException {
		// A non-real comparable compares itself against this, and the sign is flipped to keep this
		// on the left.
		return ec instanceof RealValue ? compareReal ((RealValue) ec) : -ec.compareWith(this);
	}
	
	@Override
	public boolean isSimilar (NumericValue n) {
		// Compares by numeric value, not by type; a non-real operand decides similarity itself.
		return n instanceof RealValue ? compareValue ((RealValue) n) == 0 : n.isSimilar (this);
	}

	@Override
	public NumericValue convert(NumericValue a) {
		return a instanceof RealValue ? convert ((RealValue) a) : a;
	}

	@Override
	public NumericValue add(NumericValue a) {
		// Addition and multiplication commute, so a non-real operand does the work. Subtraction
		// and division keep the order by first converting this to that operand's type, so 2 - z
		// becomes convert(2) - z.
		return a instanceof RealValue ? add ((RealValue) a) : a.add (this);
	}

	@Override
	public NumericValue subtract(NumericValue a) {
		return a instanceof RealValue ? subtract ((RealValue) a) : a.convert (this).subtract (a);
	}

	@Override
	public NumericValue multiply(NumericValue n) {
		return n instanceof RealValue ? multiply((RealValue) n) : n.multiply(this);
	}

	@Override
	public NumericValue divide(NumericValue b) {
		return b instanceof RealValue ? divide ((RealValue) b) : b.convert(this).divide(b);
	}

	public RealValue normalizeReal() {
		return this;
	}

}
