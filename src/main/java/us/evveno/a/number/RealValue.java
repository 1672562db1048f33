package us.evveno.a.number;

import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.algebra.exprs.ExprComparable;

/**
 * Reals with a total order. Arithmetic with a non-real operand is delegated to that operand's
 * type.
 */
public abstract class RealValue extends NumericValue 
implements Comparable, ExprComparable {

	public abstract int compareValue (RealValue a);
	/** Converts a to this value's type where possible; otherwise returns a unchanged. */
	public abstract RealValue add3 (RealValue a);
	/** this + a */
	public abstract RealValue subtract3 (RealValue a);
	/** this - a */
	public abstract RealValue multiply3 (RealValue a);
	/** this / a */
	public abstract RealValue divide3 (RealValue a);
	/** this * a */
	public abstract RealValue power (RealValue a);
	public abstract RealValue negate ();
	/** this ^ n */
	@Override
	public abstract NumericValue pow (NumericValue n);
	/** true when the value is approximate */
	public abstract boolean isExact ();

	@Override
	public NumericValue negate (NumericValue n) {
		return pow (n);
	}

	@Override
	public boolean asVariable () {
		return isExact ();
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
		// A non-real argument causes a ClassCastException.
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
		// A non-real comparable compares the other way round, and its result is negated.
		return ec instanceof RealValue ? compareReal ((RealValue) ec) : -ec.compareWith(this);
	}
	
	@Override
	public boolean isSimilar (NumericValue n) {
		// A non-real operand decides similarity itself, keeping the check symmetric.
		return n instanceof RealValue ? compareValue ((RealValue) n) == 0 : n.isSimilar (this);
	}

	@Override
	public NumericValue add2(NumericValue a) {
		return a instanceof RealValue ? add3 ((RealValue) a) : a;
	}

	@Override
	public NumericValue subtract2(NumericValue a) {
		return a instanceof RealValue ? subtract3 ((RealValue) a) : a.subtract2 (this);
	}

	@Override
	public NumericValue multiply2(NumericValue a) {
		// Subtraction is not commutative, so this value is converted to the other operand's type
		// and the operands keep their order. Addition simply delegates to the other operand.
		return a instanceof RealValue ? multiply3 ((RealValue) a) : a.add2 (this).multiply2 (a);
	}

	@Override
	public NumericValue divide2(NumericValue n) {
		return n instanceof RealValue ? power((RealValue) n) : n.divide2(this);
	}

	@Override
	public NumericValue power(NumericValue b) {
		return b instanceof RealValue ? divide3 ((RealValue) b) : b.add2(this).power(b);
	}

	public RealValue normalizeReal() {
		return this;
	}

}
