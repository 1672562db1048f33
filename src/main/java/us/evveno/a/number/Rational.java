/*
 * Exact fraction arithmetic. Operations with an IntValue partner mostly build unreduced fractions.
 * Rational partners go through create, which fixes the sign and divides out the gcd. Exact
 * DecimalValue operands are first turned into Rationals by NumberConversions.toRational, and any
 * other operand type takes over the operation. normalizeReal is the reduction step that evaluation
 * and simplification use, collapsing a result to an IntValue, an infinite RealNumber or a reduced
 * Rational. The optional TernaryInfo holds the parsed texts of both parts for display.
 */
package us.evveno.a.number;

import java.math.BigInteger;

import us.evveno.display.ParseInfo;
import us.evveno.display.TernaryInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;

/**
 * Fraction of two BigIntegers. It is not kept reduced: the denominator may be zero or negative
 * until normalizeReal runs.
 */
public class Rational extends RealValue
{
	protected BigInteger numerator;
	protected BigInteger denominator;

	/**
	 * Parsed texts of the numerator (first) and denominator (second), used only by format3.
	 */
	protected TernaryInfo format;

	public Rational(BigInteger numerator, BigInteger denominator)
	{
		this.numerator = numerator;
		this.denominator = denominator;
	}

	/**
	 * Takes the BigIntegers of both IntValues directly, with no reduction.
	 */
	public Rational(IntValue num, IntValue den)
	{
		numerator = num.value;
		denominator = den.value;
	}

	public Rational(IntValue num, IntValue den, TernaryInfo format)
	{
		numerator = num.value;
		denominator = den.value;
		this.format = format;
	}

	public Rational(int num, int den)
	{
		numerator = BigInteger.valueOf(num);
		denominator = BigInteger.valueOf(den);
	}

	@Override
	public Function evaluate(CalcContext ctx)
	{
		return evaluateRelation(ctx);
	}

	@Override
	public ParseInfo getFormatInfo()
	{
		return getFormat();
	}

	@Override
	public int compareTo(Object o)
	{
		return compareValue((RealValue) o);
	}

	@Override
	public us.evveno.function.Expr simplify()
	{
		return normalizeReal();
	}

	@Override
	public NumericValue simplifyParts()
	{
		return normalizeReal();
	}

	@Override
	public Expr isNumeric()
	{
		return normalizeReal();
	}

	@Override
	public NumericValue negateValue()
	{
		return negate4();
	}

	@Override
	public NumericValue evaluateRelation(CalcContext ctx)
	{
		// With format set, it normalizes a fresh copy so the result carries no parse text.
		return format != null ? new Rational(numerator, denominator).normalizeReal() : normalizeReal();
	}

	@Override
	public RealValue convert(RealValue s)
	{
		// Lifts an IntValue to n/1 so Rational arithmetic can run on it; other types pass through
		// unchanged.
		return s instanceof IntValue ? new Rational(((IntValue) s).value, BigInteger.ONE) : s;
	}

	/**
	 * Reduces this rational, turning it into an IntValue or an infinite RealNumber where possible.
	 */
	@Override
	public RealValue normalizeReal()
	{
		RealValue result = this;
		if (denominator.signum() == 0)
		{
			// 1/0 turns into infinity; -1/0 turns into -infinity; 0/0 stays
			if (numerator.signum() > 0)
				result = new RealNumber(Double.POSITIVE_INFINITY);
			else if (numerator.signum() < 0)
				result = new RealNumber(Double.NEGATIVE_INFINITY);
			else if (format != null)
				result = new Rational(numerator, denominator);
		}
		else if (numerator.signum() == 0)
		{
			// Example: 0/-5 becomes IntValue.ZERO.
			result = IntValue.ZERO;
		}
		else if (BigInteger.ONE.equals(denominator))
			result = new IntValue(numerator);
		else
		{
			// need to reduce to primitive rational
			BigInteger n = numerator;
			BigInteger d = denominator;
			// The gcd is taken before any sign flip, and since BigInteger.gcd is non-negative it
			// stays valid afterwards.
			BigInteger gcd = n.gcd(d);
			// A negative denominator is always flipped and divided, even when the gcd is 1. For
			// example, 3/-6 gives gcd 3, n = -3 and d = 6, which yields -1/2.
			if (denominator.signum() < 0)
			{
				n = n.negate();
				d = d.negate();
			}
			else if (gcd.equals(BigInteger.ONE))
			{
				// The fraction is already reduced with a positive denominator, so this is
				// returned, or an unformatted copy when format is set.
				if (format != null)
					result = new Rational(numerator, denominator);
				return result;
			}
			n = n.divide(gcd);
			// The gcd equals d when the denominator divides out completely. For example, 4/-2
			// flips to -4/2 with gcd 2 and gives IntValue -2.
			if (gcd.equals(d))
				result = new IntValue(n);
			else
			{
				d = d.divide(gcd);
				result = new Rational(n, d);
			}
		}
		return result;
	}

	/**
	 * Gcd of the stored parts as they stand, unreduced and possibly with a negative denominator.
	 */
	public BigInteger gcd()
	{
		return numerator.gcd(denominator);
	}

	public BigInteger getNumerator()
	{
		return numerator;
	}

	public BigInteger getDenominator()
	{
		return denominator;
	}

	@Override
	public RealValue negate()
	{
		return negate4();
	}

	public TernaryInfo getFormat()
	{
		return format;
	}

	@Override
	public int rank()
	{
		return 140;
	}

	@Override
	public String format3(boolean z)
	{
		// When format is set, uses the parsed part texts, so the output can differ from the stored
		// numbers.
		StringBuilder b = new StringBuilder();
		if (format != null)
			b.append(format.first.text);
		else
			b.append(numerator.toString());
		b.append("/");
		if (format != null)
			b.append(format.second.text);
		else
			b.append(denominator.toString());
		return b.toString();
	}

	@Override
	public void appendTo(StringBuilder b, int p)
	{
		// Always prints the raw stored parts, unreduced.
		b.append(numerator.toString());
		b.append("/");
		b.append(denominator.toString());
	}

	@Override
	public int sign()
	{
		int i1 = numerator.signum();
		// A zero denominator counts as positive, so 1/0 gives 1 and -1/0 gives -1. A negative
		// denominator flips the sign, so 3/-4 gives -1.
		int i2 = denominator.signum() == 0 ? 1 : denominator.signum();
		return i1 * i2;
	}

	public Rational negate4()
	{
		// Keeps the denominator and does no reduction.
		return new Rational(numerator.negate(), denominator);
	}

	@Override
	public RealValue add(RealValue s)
	{
		RealValue h = s;
		if (s instanceof IntValue)
		{
			// n/d + k = (n + k·d)/d, left unreduced; for example, 1/2 + 3 = 7/2.
			BigInteger n = numerator.add(((IntValue) s).value.multiply(denominator));
			BigInteger d = denominator;
			h = new Rational(n, d);
		}
		else if (s instanceof Rational)
			h = create(numerator.multiply(((Rational) s).denominator).add(((Rational) s).numerator.multiply(denominator)),
					denominator.multiply(((Rational) s).denominator));
		else if (s instanceof DecimalValue && !((DecimalValue) s).isApproximate())
			h = add(NumberConversions.toRational((DecimalValue) s));
		else
			h = s.add(this);
		return h;
	}

	/**
	 * Reduces a raw fraction. A zero numerator over a nonzero denominator gives ZERO, and a
	 * negative denominator is flipped. Then both parts are divided by the gcd, and a denominator
	 * of 1 gives an IntValue. For example, create(6, 4) gives 3/2. A nonzero n over 0 becomes
	 * ±1/0, and 0/0 stays a Rational.
	 */
	protected RealValue create(BigInteger n, BigInteger d)
	{
		if (n.signum() == 0 && d.signum() != 0)
			return IntValue.ZERO;
		if (d.signum() < 0)
		{
			n = n.negate();
			d = d.negate();
		}
		BigInteger gcd = n.gcd(d);
		// The gcd is zero only when both parts are zero, and the check avoids dividing by it.
		if (gcd.signum() != 0)
		{
			n = n.divide(gcd);
			d = d.divide(gcd);
		}
		return BigInteger.ONE.equals(d) ? new IntValue(n) : new Rational(n, d);
	}

	@Override
	public RealValue subtract(RealValue s)
	{
		RealValue h = s;
		if (s instanceof IntValue)
		{
			// Example: 1/2 - 3 = (1 - 6)/2 = -5/2, left unreduced.
			BigInteger n = numerator.subtract(((IntValue) s).value.multiply(denominator));
			BigInteger d = denominator;
			h = new Rational(n, d);
		}
		else if (s instanceof Rational)
			h = create(numerator.multiply(((Rational) s).denominator).subtract(((Rational) s).numerator.multiply(denominator)),
					denominator.multiply(((Rational) s).denominator));
		else if (s instanceof DecimalValue && !((DecimalValue) s).isApproximate())
			h = subtract(NumberConversions.toRational((DecimalValue) s));
		else
			h = s.convert(this).subtract(s);
		return h;
	}

	@Override
	public RealValue divide(RealValue s)
	{
		RealValue h = s;
		if (s instanceof IntValue)
		{
			BigInteger n = numerator;
			// Returns the quotient, unreduced. A zero IntValue divisor leaves a zero denominator
			// that normalizeReal turns into infinity.
			BigInteger d = denominator.multiply(((IntValue) s).value);
			h = new Rational(n, d);
		}
		else if (s instanceof Rational)
			h = create(numerator.multiply(((Rational) s).denominator), denominator.multiply(((Rational) s).numerator));
		else if (s instanceof DecimalValue && !((DecimalValue) s).isApproximate())
			h = divide(NumberConversions.toRational((DecimalValue) s));
		else
			h = s.convert(this).divide(s);
		return h;
	}

	@Override
	public RealValue multiply(RealValue s)
	{
		RealValue h = s;
		if (s instanceof IntValue)
		{
			BigInteger n = numerator.multiply(((IntValue) s).value);
			BigInteger d = denominator;
			// Unlike add, subtract and divide with an IntValue, this product is reduced through
			// create; for example, 1/6 · 3 gives 1/2.
			h = create(n, d);
		}
		else if (s instanceof Rational)
			h = create(numerator.multiply(((Rational) s).numerator), denominator.multiply(((Rational) s).denominator));
		else if (s instanceof DecimalValue && !((DecimalValue) s).isApproximate())
			h = multiply(NumberConversions.toRational((DecimalValue) s));
		else
			h = s.multiply(this);
		return h;
	}

	@Override
	public NumericValue pow(NumericValue h1)
	{
		NumericValue h;
		if (h1 instanceof IntValue)
		{
			IntValue f1 = (IntValue) h1;
			int i = f1.value.intValue();
			// The guards match IntValue.pow, but the size estimate uses only the numerator's bits.
			// For example, (2/3)^3 = 8/27.
			if (i > 0 && i <= 1024 && f1.value.bitLength() <= 20 && numerator.bitLength() * i * 3 / 10 < 2048)
			{
				BigInteger n = numerator.pow(i);
				BigInteger d = denominator.pow(i);
				h = new Rational(n, d);
			}
			else if (i < 0 && -i <= 1024 && f1.value.bitLength() <= 20 && numerator.bitLength() * -i * 3 / 10 < 2048
					&& numerator.signum() != 0)
			{
				// A negative exponent swaps the parts, and a negative result denominator is moved
				// to the numerator. For example, (2/3)^-2 gives 9/4, and (-2/3)^-3 gives 27/-8,
				// which becomes -27/8.
				BigInteger n = denominator.pow(-i);
				BigInteger d = numerator.pow(-i);
				if (d.signum() < 0)
					h = new Rational(n.negate(), d.negate());
				else
					h = new Rational(n, d);
			}
			else
			{
				// Out-of-range or zero exponents are computed on the RealValue form from
				// NumberConversions.toRealValue instead.
				RealValue r = NumberConversions.toRealValue(this);
				h = r.pow(h1);
			}
		}
		else if (h1 instanceof Rational)
		{
			RealValue r = NumberConversions.toRealValue(this);
			h = r.pow(h1);
		}
		else if (h1 instanceof DecimalValue)
		{
			RealValue r = NumberConversions.toRealValue(this);
			h = r.pow(h1);
		}
		else
			h = h1.convert(this).pow(h1);
		return h;
	}

	@Override
	public boolean sameValue(NumericValue s)
	{
		if (s instanceof Rational)
		{
			Rational e1 = (Rational) s;
			// Compares the stored parts, so 1/2 and 2/4 do not match; use compareValue for numeric
			// order.
			return numerator.equals(e1.numerator) && denominator.equals(e1.denominator);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Built from the same two parts that sameValue compares.
		return numerator.hashCode() ^ denominator.hashCode();
	}

	@Override
	public int compareValue(RealValue s2)
	{
		int r;
		if (s2 instanceof IntValue)
		{
			// An infinite fraction is ordered by its numerator's sign, and 0/0 has no order, so it
			// throws.
			if (denominator.signum() == 0)
			{
				if (numerator.signum() > 0)
					r = 1;
				else if (numerator.signum() < 0)
					r = -1;
				else
					throw new ArithmeticException("Division by zero");
			}
			else
			{
				BigInteger n = ((IntValue) s2).value.multiply(denominator);
				// Multiplying by the denominator's sign restores the order after
				// cross-multiplying. For example, 3/-2 against 1 compares 3 with -2 to get 1,
				// times -1 gives -1, and indeed -1.5 < 1.
				r = numerator.compareTo(n) * denominator.signum();
			}
		}
		else if (s2 instanceof Rational)
		{
			Rational e2 = (Rational) s2;
			if (denominator.signum() == 0)
			{
				// This is infinite and e2 is finite; when both denominators are zero it throws
				// regardless of sign.
				if (e2.denominator.signum() != 0)
				{
					if (numerator.signum() > 0)
						r = 1;
					else if (numerator.signum() < 0)
						r = -1;
					else
						throw new ArithmeticException("Division by zero");
				}
				else
					throw new ArithmeticException("Division by zero");
			}
			else if (e2.denominator.signum() == 0)
			{
				// This is finite and e2 is infinite, so the result is the opposite of e2's sign.
				if (e2.numerator.signum() > 0)
					r = -1;
				else if (e2.numerator.signum() < 0)
					r = 1;
				else
					throw new ArithmeticException("Division by zero");
			}
			else
			{
				BigInteger n1 = numerator.multiply(e2.denominator);
				BigInteger n2 = e2.numerator.multiply(denominator);
				// Both sign factors are needed because neither fraction has to be normalized.
				r = n1.compareTo(n2) * denominator.signum() * e2.denominator.signum();
			}
		}
		else
			// invert operator.
			r = -s2.compareValue(this);
		return r;
	}

	@Override
	public boolean isApproximate()
	{
		return false;
	}
}
