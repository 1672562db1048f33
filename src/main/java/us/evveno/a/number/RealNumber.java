/*
 * Wraps a double as an approximate real value. Arithmetic converts exact operands (IntValue,
 * Rational, DecimalValue) to double and returns a new RealNumber through valueOf. Quantity
 * operands and unknown types instead take over through their own convert or operation. pow retries
 * in DecimalValue when an integer exponent overflows, throws ArithmeticException on other
 * overflows, and sends negative bases with fractional exponents to ComplexNumber. compareValue
 * uses a Quantity's argument instead of its value field.
 */
package us.evveno.a.number;

import java.math.BigDecimal;

import us.evveno.display.ParseInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.units.Quantity;

public class RealNumber extends RealValue
{
	public static final RealNumber POSITIVE_INFINITY = new RealNumber(Double.POSITIVE_INFINITY);
	public static final RealNumber NEGATIVE_INFINITY = new RealNumber(Double.NEGATIVE_INFINITY);
	public static final RealNumber ZERO = new RealNumber(0);
	public static final RealNumber NAN = new RealNumber(Double.NaN);

	protected double value;

	protected boolean exact;

	/**
	 * Parse text printed by format3; copy and evaluate2 drop it.
	 */
	protected ParseInfo format;

	public RealNumber(double value)
	{
		this.value = value;
	}

	public RealNumber(double value, ParseInfo format)
	{
		this.value = value;
		this.format = format;
	}

	@Override
	public NumericValue evaluateRelation(CalcContext ctx)
	{
		return evaluate2(ctx);
	}

	@Override
	public Function evaluate(CalcContext ctx)
	{
		return evaluate2(ctx);
	}

	@Override
	public int compareTo(Object o)
	{
		return compareValue((RealValue) o);
	}

	@Override
	public us.evveno.function.Expr simplify()
	{
		return copy();
	}

	@Override
	public RealValue negate()
	{
		return negate2();
	}

	@Override
	public RealValue normalizeReal()
	{
		return copy();
	}

	@Override
	public NumericValue simplifyParts()
	{
		return copy();
	}

	@Override
	public Expr isNumeric()
	{
		return copy();
	}

	@Override
	public NumericValue negateValue()
	{
		return negate2();
	}

	public double doubleValue()
	{
		return value;
	}

	@Override
	public ParseInfo getFormatInfo()
	{
		return format;
	}

	@Override
	public RealValue convert(RealValue s)
	{
		if (s instanceof IntValue)
			s = fromNumeric(s);
		else if (s instanceof Rational)
			s = fromNumeric(s);
		else if (s instanceof DecimalValue)
			s = fromNumeric(s);
		return s;
	}

	@Override
	public boolean isApproximate()
	{
		// A double is always approximate (Quantity decides for itself).
		return true;
	}

	public RealNumber evaluate2(CalcContext ctx)
	{
		return format != null ? new RealNumber(value) : this;
	}

	public RealNumber copy()
	{
		return format != null ? new RealNumber(value) : this;
	}

	public RealNumber fromNumeric(RealValue s)
	{
		return new RealNumber(NumberConversions.toDouble(s));
	}

	/**
	 * Every arithmetic result in this class is built here.
	 */
	public RealNumber valueOf(double a)
	{
		return new RealNumber(a);
	}

	@Override
	public int sign()
	{
		// -0.0 equals 0 and gives 0, and NaN fails both tests and gives 1.
		return value == 0 ? 0 : (value < 0 ? -1 : 1);
	}

	public RealNumber negate2()
	{
		return valueOf(-value);
	}

	@Override
	public RealValue add(RealValue s)
	{
		RealValue h = s;
		// Returns the sum this + s. Quantity and unknown types handle it themselves, after
		// converting this through their convert.
		if (s instanceof IntValue)
			h = valueOf(value + ((IntValue) s).value.doubleValue());
		else if (s instanceof Rational)
			h = valueOf(NumberConversions.toDouble(s) + value);
		else if (s instanceof DecimalValue)
			h = valueOf(value + ((DecimalValue) s).value.doubleValue());
		else if (s instanceof Quantity)
			h = s.convert(this).add(s);
		else if (s instanceof RealNumber)
			h = valueOf(value + ((RealNumber) s).value);
		else
			h = s.add(this);
		return h;
	}

	@Override
	public RealValue subtract(RealValue s)
	{
		RealValue h = s;
		// Returns the difference this - s, dispatched by operand type the same way as add.
		if (s instanceof IntValue)
			h = valueOf(value - ((IntValue) s).value.doubleValue());
		else if (s instanceof Rational)
		{
			double a = NumberConversions.toDouble(s);
			h = valueOf(value - a);
		}
		else if (s instanceof DecimalValue)
			h = valueOf(value - ((DecimalValue) s).value.doubleValue());
		else if (s instanceof Quantity)
			h = s.convert(this).subtract(s);
		else if (s instanceof RealNumber)
			h = valueOf(value - ((RealNumber) s).value);
		else
			h = s.convert(this).subtract(s);
		return h;
	}

	@Override
	public RealValue divide(RealValue s)
	{
		RealValue h = s;
		// Double division never throws, so 1.0 / 0 gives Infinity and 0.0 / 0 gives NaN.
		if (s instanceof IntValue)
			h = valueOf(value / ((IntValue) s).value.doubleValue());
		else if (s instanceof Rational)
		{
			double a = NumberConversions.toDouble(s);
			h = valueOf(value / a);
		}
		else if (s instanceof DecimalValue)
			h = valueOf(value / ((DecimalValue) s).value.doubleValue());
		else if (s instanceof Quantity)
			h = s.convert(this).divide(s);
		else if (s instanceof RealNumber)
			h = valueOf(value / ((RealNumber) s).value);
		else
			h = s.convert(this).divide(s);
		return h;
	}

	@Override
	public RealValue multiply(RealValue s)
	{
		RealValue h = s;
		if (s instanceof IntValue)
			h = valueOf(value * ((IntValue) s).value.doubleValue());
		else if (s instanceof Rational)
			h = valueOf(NumberConversions.toDouble(s) * value);
		else if (s instanceof DecimalValue)
			h = valueOf(value * ((DecimalValue) s).value.doubleValue());
		else if (s instanceof Quantity)
			h = s.convert(this).multiply(s);
		else if (s instanceof RealNumber)
			h = valueOf(value * ((RealNumber) s).value);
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
			// Exponents that fit in an int use that int. For example, 10.0^400 overflows to
			// Infinity from a finite base, so it is recomputed in DecimalValue.
			if (f1.value.bitLength() < 32)
			{
				int i = f1.value.intValue();
				double z = Math.pow(value, i);
				if (Double.isInfinite(z) && !Double.isInfinite(value))
					h = new DecimalValue(BigDecimal.valueOf(value), true).pow(h1);
				else
					h = new RealNumber(z);
			}
			else
			{
				double z = Math.pow(value, f1.value.doubleValue());
				if (Double.isInfinite(z) && !Double.isInfinite(value))
					h = new DecimalValue(BigDecimal.valueOf(value), true).pow(h1);
				else
					h = new RealNumber(z);
			}
		}
		else if (h1 instanceof Rational)
		{
			// The exponent is reduced first; if it becomes an IntValue (such as 4/2 giving 2) or
			// an infinity, pow recurses with that value.
			RealValue h2 = ((Rational) h1).normalizeReal();
			if (h2 instanceof Rational)
			{
				Rational e1 = (Rational) h2;
				if (value < 0.0)
				{
					// even denominator: root of a negative number is complex
					if (!e1.getDenominator().testBit(0))
						h = new ComplexNumber(this, IntValue.ZERO).pow(e1);
					else
					{
						// After normalizeReal the denominator is positive and odd here, so a real
						// root exists. For example, -8^(1/3) computes 8^0.333… ≈ 2, and the odd
						// numerator 1 negates it to -2.
						double z = NumberConversions.toDouble(e1);
						z = Math.pow(-value, z);
						if (e1.numerator.testBit(0))
							z = -z;
						h = new RealNumber(z);
					}
				}
				else
				{
					double z = NumberConversions.toDouble(e1);
					z = Math.pow(value, z);
					// Unlike the integer-exponent path, overflow here throws instead of retrying
					// in DecimalValue.
					if (Double.isInfinite(z) && !Double.isInfinite(value))
						throw new ArithmeticException("Overflow");
					h = new RealNumber(z);
				}
			}
			else
				h = pow(h2);
		}
		else if (h1 instanceof DecimalValue)
		{
			BigDecimal d1 = ((DecimalValue) h1).value;
			// Scale counts written decimal places, so an exponent written as 2.0 also takes the
			// complex path.
			if (value < 0.0 && d1.scale() > 0)
				h = new ComplexNumber(this, IntValue.ZERO).pow(h1);
			else
			{
				double z = Math.pow(value, d1.doubleValue());
				if (Double.isInfinite(z) && !Double.isInfinite(value))
					throw new ArithmeticException("Overflow");
				h = new RealNumber(z);
			}
		}
		else if (h1 instanceof RealNumber)
		{
			double z2 = ((RealNumber) h1).value;
			// Infinite inputs skip the complex path and may give an infinite result without
			// throwing.
			boolean overflow = Double.isInfinite(value) || Double.isInfinite(z2);
			if (value < 0 && !NumberConversions.isInteger(h1) && !overflow)
				h = new ComplexNumber(this, IntValue.ZERO).pow(h1);
			else
			{
				double z = Math.pow(value, z2);
				if (Double.isInfinite(z) && !overflow)
					throw new ArithmeticException("Overflow");
				h = new RealNumber(z);
			}
		}
		else
			h = h1.convert(this).pow(h1);
		return h;
	}

	@Override
	public boolean sameValue(NumericValue s)
	{
		if (s instanceof RealNumber)
		{
			RealNumber d = (RealNumber) s;
			// Comparing bits makes NaN match NaN and 0.0 differ from -0.0, which agrees with
			// hashCode.
			return !(d instanceof Quantity) && Double.doubleToLongBits(value) == Double.doubleToLongBits(d.value);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		long bits = Double.doubleToLongBits(value);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public int compareReal(RealValue s2) throws EvalException
	{
		// NaN on either side is rejected here, because compareValue's Double.compare ranks NaN
		// above every other value.
		if (Double.isNaN(value) || (s2 instanceof RealNumber && Double.isNaN(((RealNumber) s2).value)))
			throw new EvalException("NaN");
		return compareValue(s2);
	}

	@Override
	public int compareValue(RealValue s2)
	{
		int r;
		double a1 = value;
		// For a Quantity, its argument's numeric value is compared.
		if (this instanceof Quantity)
			a1 = NumberConversions.toDouble(((Quantity) this).getArgument());
		if (s2 instanceof IntValue)
		{
			// Double bits = 52 bits; so only convert IntValue to double
			// for smaller values to keep comparisons with exactly equal
			// values exact.
			if (((IntValue) s2).value.bitLength() > 52)
			{
				// Infinities are settled first, since new BigDecimal(double) throws on an infinite
				// value.
				if (a1 == Double.POSITIVE_INFINITY)
					r = 1;
				else if (a1 == Double.NEGATIVE_INFINITY)
					r = -1;
				else
				{
					// compare by BigDecimal
					BigDecimal d1 = new BigDecimal(a1);
					BigDecimal d2 = new BigDecimal(((IntValue) s2).value);
					r = d1.compareTo(d2);
				}
			}
			else
				r = Double.compare(a1, ((IntValue) s2).value.doubleValue());
		}
		else if (s2 instanceof Rational)
		{
			double z = NumberConversions.toDouble(s2);
			r = Double.compare(a1, z);
		}
		else if (s2 instanceof DecimalValue)
		{
			double z = ((DecimalValue) s2).value.doubleValue();
			// A DecimalValue too large for a double turns infinite, so the exact BigDecimal
			// comparison is used.
			if (Double.isInfinite(z))
			{
				if (a1 == Double.POSITIVE_INFINITY)
					r = 1;
				else if (a1 == Double.NEGATIVE_INFINITY)
					r = -1;
				else
				{
					// compare by BigDecimal
					BigDecimal d1 = new BigDecimal(a1);
					r = d1.compareTo(((DecimalValue) s2).value);
				}
			}
			else
				r = Double.compare(a1, z);
		}
		else if (s2 instanceof RealNumber)
		{
			double z = ((RealNumber) s2).value;
			if (s2 instanceof Quantity)
				z = NumberConversions.toDouble(((Quantity) s2).getArgument());
			// The == test makes 0.0 and -0.0 compare equal, whereas Double.compare would order
			// -0.0 first.
			r = a1 == z ? 0 : Double.compare(a1, z);
		}
		else
			// change operator direction
			r = -s2.compareValue(this);
		return r;
	}

	@Override
	public String format3(boolean z)
	{
		return format != null ? format.text : toPlainString(value);
	}

	@Override
	public void appendTo(StringBuilder b, int p)
	{
		b.append(toPlainString(value));
	}

	/**
	 * Formats a double, dropping a trailing ".0".
	 */
	public static String toPlainString(double a)
	{
		// Infinities print as the ∞ the parser reads back.
		if (Double.isInfinite(a))
			return a > 0 ? "\u221e" : "-\u221e";
		// For example, 3.0 gives "3" and 2.5 stays "2.5", while 1.0E10 keeps its text because it
		// does not end in ".0".
		String s = Double.toString(a);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}
}
