/*
 * Holds an exact integer in a BigInteger and does exact arithmetic with other real values. When
 * both operands are IntValue the work stays in BigInteger. Mixed add and multiply hand the
 * operation to the other operand. Mixed subtract and divide first convert this through the other
 * operand's convert, which keeps the operand order. Division by an IntValue always goes through
 * Rational.normalizeReal, and pow falls back to DecimalValue outside fixed size limits. The
 * optional ParseInfo keeps source text for display, and evaluation and simplification return a
 * copy without it.
 */
package us.evveno.a.number;

import java.math.BigInteger;

import us.evveno.display.ParseInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;

public class IntValue extends RealValue
{
	/**
	 * Shared instances; Rational.normalizeReal returns ZERO for a zero numerator over a nonzero
	 * denominator.
	 */
	public static final IntValue ZERO = new IntValue(0);
	public static final IntValue ONE = new IntValue(1);
	public static final IntValue TWO = new IntValue(2);
	public static final IntValue THREE = new IntValue(3);

	protected BigInteger value;

	/**
	 * Parse text; when set, format3 prints it verbatim instead of the numeric value.
	 */
	protected ParseInfo format;

	@Override
	public Function evaluate(CalcContext ctx)
	{
		return resolve(ctx);
	}

	@Override
	public int compareTo(Object o)
	{
		return compareValue((RealValue) o);
	}

	@Override
	public us.evveno.function.Expr simplify()
	{
		return getName();
	}

	@Override
	public RealValue negate()
	{
		return negateInt();
	}

	@Override
	public RealValue normalizeReal()
	{
		return getName();
	}

	@Override
	public NumericValue simplifyParts()
	{
		return getName();
	}

	@Override
	public Expr isNumeric()
	{
		return getName();
	}

	@Override
	public NumericValue negateValue()
	{
		return negateInt();
	}

	public IntValue(BigInteger value)
	{
		this.value = value;
	}

	public IntValue(BigInteger value, ParseInfo format)
	{
		this.value = value;
		this.format = format;
	}

	public IntValue(long value)
	{
		this.value = BigInteger.valueOf(value);
	}

	@Override
	public NumericValue evaluateRelation(CalcContext ctx)
	{
		return resolve(ctx);
	}

	@Override
	public RealValue convert(RealValue s)
	{
		return s;
	}

	/**
	 * Builds a new instance over the same BigInteger only to drop format; with no format the
	 * caller gets this same object.
	 */
	public IntValue resolve(CalcContext ctx)
	{
		return format != null ? new IntValue(value) : this;
	}

	/**
	 * Same as resolve; simplify, normalizeReal, simplifyParts and isNumeric all route through it.
	 */
	public IntValue getName()
	{
		return format != null ? new IntValue(value) : this;
	}

	@Override
	public int sign()
	{
		return value.signum();
	}

	public IntValue negateInt()
	{
		return new IntValue(this.value.negate());
	}

	@Override
	public RealValue add(RealValue s)
	{
		// Addition commutes, so a non-integer operand adds this to itself in its own type.
		return s instanceof IntValue ? new IntValue(value.add(((IntValue) s).value)) : s.add(this);
	}

	@Override
	public RealValue subtract(RealValue s)
	{
		// Example: 3 - 1/2 converts 3 to 3/1, and Rational.subtract gives create(3·2 - 1·1, 2) =
		// 5/2.
		return s instanceof IntValue ? new IntValue(value.subtract(((IntValue) s).value)) : s.convert(this).subtract(s);
	}

	@Override
	public RealValue divide(RealValue s)
	{
		// Examples: 6/4 reduces to Rational 3/2, 6/3 becomes IntValue 2, 5/0 becomes positive
		// infinity, and 0/0 stays an unreduced Rational.
		return s instanceof IntValue ? new Rational(value, ((IntValue) s).value).normalizeReal() : s.convert(this).divide(s);
	}

	@Override
	public RealValue multiply(RealValue s)
	{
		return s instanceof IntValue ? new IntValue(value.multiply(((IntValue) s).value)) : s.multiply(this);
	}

	@Override
	public NumericValue pow(NumericValue h1)
	{
		NumericValue h;
		if (h1 instanceof IntValue)
		{
			IntValue f1 = (IntValue) h1;
			int i = f1.value.intValue();
			// The exponent must fit in 20 bits so intValue is faithful, and bitLength·i·3/10
			// estimates the result's decimal digits. For example, 2^1000 gives 2·1000·3/10 = 600,
			// which is under 2048, so it is computed exactly. Exponent 0 and a zero base with a
			// negative exponent go to DecimalValue.
			if (i > 0 && i <= 1024 && f1.value.bitLength() <= 20 && value.bitLength() * i * 3 / 10 < 2048)
			{
				BigInteger v = value.pow(i);
				h = new IntValue(v);
			}
			else if (i < 0 && -i <= 1024 && f1.value.bitLength() <= 20 && value.bitLength() * -i * 3 / 10 < 2048
					&& value.signum() != 0)
			{
				// Takes the reciprocal of value^|i| with a positive denominator. For example,
				// (-2)^-3 gives f2 = -8, so the result is Rational(-1, 8).
				IntValue f2 = new IntValue(value.pow(-i));
				if (f2.sign() < 0)
					h = new Rational(ONE.negateInt(), f2.negateInt());
				else
					h = new Rational(ONE, f2);
			}
			else
				h = new DecimalValue(this).pow(h1);
		}
		else
			h = h1.convert(this).pow(h1);
		return h;
	}

	public NumericValue factorial() throws EvalException
	{
		// Any value that is negative, wider than 31 bits or over 1000 throws EvalException. For
		// example, 5 multiplies 2·3·4·5 = 120, and 1 skips the loop and yields 1.
		int i = value.intValue();
		if (value.signum() < 0 || value.bitLength() > 31 || i > 1000)
			throw new EvalException();
		NumericValue h;
		if (value.signum() == 0)
			h = ONE;
		else
		{
			BigInteger v = BigInteger.ONE;
			for (int j = 2; j <= i; j++)
				v = v.multiply(BigInteger.valueOf(j));
			h = new IntValue(v);
		}
		return h;
	}

	@Override
	public boolean sameValue(NumericValue s)
	{
		if (s instanceof IntValue)
		{
			IntValue f1 = (IntValue) s;
			// Only another IntValue can match, and format is ignored. A numerically equal Rational
			// such as 2/1 returns false.
			return value.equals(f1.value);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return value.hashCode();
	}

	@Override
	public int compareValue(RealValue s2)
	{
		// Other types compare themselves against this, and the sign is flipped to restore the
		// order.
		return s2 instanceof IntValue ? value.compareTo(((IntValue) s2).value) : -s2.compareValue(this);
	}

	public BigInteger bigIntegerValue()
	{
		return value;
	}

	@Override
	public boolean isApproximate()
	{
		return false;
	}

	@Override
	public ParseInfo getFormatInfo()
	{
		return format;
	}

	@Override
	public String format3(boolean z)
	{
		return format != null ? format.text : value.toString();
	}

	@Override
	public void appendTo(StringBuilder b, int p)
	{
		// Writes the numeric value, ignoring both format and p.
		b.append(value.toString());
	}
}
