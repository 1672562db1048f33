/*
 * Holds a real number as a BigDecimal, with a flag for rounded results, an optional display style
 * and an optional ParseInfo whose text stands in for the number when shown. Arithmetic dispatches
 * on the other operand: an IntValue is widened to BigDecimal, a Rational is handled as a rational
 * unless this value is approximate, and a DecimalValue is combined directly. Any other type gets
 * the operation handed back, either commuted or after convert lifts this value. Exact division
 * runs unrounded BigDecimal division first and falls back to rational arithmetic when the quotient
 * does not terminate. Results keep this value's format, drop the ParseInfo and merge the
 * approximate flags.
 */
package us.evveno.a.number;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import us.evveno.display.ParseInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Function;
import us.evveno.fraction.MathService;
import us.evveno.settings.Format;

public class DecimalValue extends RealValue
{
	public static final DecimalValue ZERO = new DecimalValue(BigDecimal.ZERO);

	/**
	 * Rounded division and rounded negative powers use 17 significant digits; addition,
	 * subtraction and multiplication use the 100-digit context below.
	 */
	protected static final MathContext DEFAULT_CONTEXT = new MathContext(17, RoundingMode.HALF_EVEN);
	protected static final MathContext WIDE_CONTEXT = new MathContext(100, RoundingMode.HALF_UP);

	/**
	 * The scale matters as well as the numeric value: isApproximate, normalizeReal, sameValue and
	 * every formatter read it.
	 */
	protected BigDecimal value;

	/* true once the value has been rounded */
	protected boolean approximate;

	/**
	 * When set, format3 shows this ParseInfo's text instead of the number; resolve and
	 * normalizeReal return copies without it.
	 */
	protected ParseInfo unit;

	/**
	 * normalizeReal turns an integral value into an IntValue only when this is null, so a styled
	 * value keeps its style.
	 */
	protected Format format; /* null, engineering, scientific, hexadecimal, octal or binary */

	public DecimalValue(BigDecimal number)
	{
		value = number;
	}

	public DecimalValue(BigDecimal number, boolean approximate)
	{
		value = number;
		this.approximate = approximate;
	}

	public DecimalValue(BigDecimal number, Format style)
	{
		value = number;
		format = style;
	}

	public DecimalValue(BigDecimal number, Format style, boolean approximate)
	{
		value = number;
		format = style;
		this.approximate = approximate;
	}

	/**
	 * The integer converts exactly with scale 0, not approximate and with no format.
	 */
	public DecimalValue(IntValue source)
	{
		value = new BigDecimal(source.value);
	}

	public DecimalValue(BigInteger integer, Format style)
	{
		value = new BigDecimal(integer);
		format = style;
	}

	public DecimalValue(BigDecimal number, ParseInfo unit)
	{
		this.value = number;
		this.unit = unit;
	}

	public DecimalValue(BigInteger integer, Format style, ParseInfo unit)
	{
		value = new BigDecimal(integer);
		format = style;
		this.unit = unit;
	}

	public DecimalValue(BigDecimal number, Format style, ParseInfo unit)
	{
		this.value = number;
		format = style;
		this.unit = unit;
	}

	/**
	 * A non-RealValue argument fails the cast with ClassCastException.
	 */
	@Override
	public int compareTo(Object o)
	{
		return compareValue((RealValue) o);
	}

	public BigDecimal getDecimal()
	{
		return value;
	}

	/**
	 * A scale outside -100..100 counts as approximate even with the flag clear; for example 1E-101
	 * has scale 101.
	 */
	@Override
	public boolean isApproximate()
	{
		return approximate || Math.abs(value.scale()) > 100;
	}

	public Format getFormat()
	{
		return format;
	}

	public void setFormat(Format style)
	{
		format = style;
	}

	public ParseInfo getUnit()
	{
		return unit;
	}

	@Override
	public ParseInfo getFormatInfo()
	{
		return unit;
	}

	/**
	 * Lifts the other operand to a type this value can be combined with. A Rational becomes a real
	 * only when this value is approximate, so exact rationals stay exact. Other types are returned
	 * unchanged.
	 */
	@Override
	public RealValue convert(RealValue other)
	{
		if (other instanceof IntValue)
			other = new DecimalValue((IntValue) other);
		else if (other instanceof Rational && isApproximate())
			other = NumberConversions.toRealValue((Rational) other);
		return other;
	}

	@Override
	public NumericValue evaluateRelation(CalcContext context)
	{
		return resolve(context);
	}

	@Override
	public Function evaluate(CalcContext context)
	{
		return resolve(context);
	}

	/**
	 * Returns a copy without the ParseInfo, keeping value, format and flag; without a ParseInfo it
	 * returns this same object.
	 */
	public DecimalValue resolve(CalcContext context)
	{
		return unit != null
				? new DecimalValue(value, format, approximate)
				: this;
	}

	/**
	 * With no format, an integral value becomes an IntValue. For example 12E+2 has scale -2 and
	 * precision 2 and passes fitsPlainScale, giving 1200. A value such as 5.00 qualifies when
	 * NumberConversions.isInteger accepts it. 1E+7 has scale -7 and stays a decimal.
	 */
	@Override
	public RealValue normalizeReal()
	{
		RealValue reduced = this;
		final int scale = value.scale();
		if (format == null)
		{
			if (scale <= 0 && fitsPlainScale(scale))
				return new IntValue(value.toBigInteger());
			else if (scale > 0 && value.toString().endsWith("0") && NumberConversions.isInteger(this))
				return new IntValue(value.toBigInteger());
		}
		if (unit != null)
			reduced = new DecimalValue(value, format, approximate);
		return reduced;
	}

	@Override
	public int sign()
	{
		return value.signum();
	}

	/**
	 * Keeps the format and the flag but drops the ParseInfo.
	 */
	@Override
	public DecimalValue negate()
	{
		return new DecimalValue(value.negate(), format, approximate);
	}

	/**
	 * The IntValue and DecimalValue sums round to 100 significant digits, and the DecimalValue sum
	 * is approximate if either side is. An exact value adds a Rational as a rational. An
	 * approximate one converts the Rational and recurses. Unknown types are commuted, so their add
	 * decides the result type.
	 */
	@Override
	public RealValue add(RealValue other)
	{
		RealValue result;
		if (other instanceof IntValue)
		{
			BigDecimal decimal = value.add(new BigDecimal(((IntValue) other).value), WIDE_CONTEXT);
			result = new DecimalValue(decimal, format, approximate);
		}
		else if (other instanceof Rational)
		{
			if (approximate)
				result = add(NumberConversions.toRealValue((Rational) other));
			else
				result = NumberConversions.toRational(this).add(other);
		}
		else if (other instanceof DecimalValue)
		{
			DecimalValue decimalOther = (DecimalValue) other;
			boolean eitherApproximate = approximate | decimalOther.approximate;
			BigDecimal decimal = value.add(decimalOther.value, WIDE_CONTEXT);
			result = new DecimalValue(decimal, format, eitherApproximate);
		}
		else
			result = other.add(this);
		return result;
	}

	/**
	 * Subtraction cannot be commuted. The fallbacks therefore convert this value to the other
	 * operand's type and subtract in the original order, this minus other.
	 */
	@Override
	public RealValue subtract(RealValue other)
	{
		RealValue result;
		if (other instanceof IntValue)
		{
			BigDecimal decimal = value.subtract(new BigDecimal(((IntValue) other).value), WIDE_CONTEXT);
			result = new DecimalValue(decimal, format, approximate);
		}
		else if (other instanceof Rational)
		{
			if (approximate)
			{
				RealValue converted = NumberConversions.toRealValue((Rational) other);
				result = converted.convert(this).subtract(converted);
			}
			else
				result = NumberConversions.toRational(this).subtract(other);
		}
		else if (other instanceof DecimalValue)
		{
			DecimalValue decimalOther = (DecimalValue) other;
			boolean approximate = this.approximate;
			boolean eitherApproximate = decimalOther.approximate | approximate;
			BigDecimal decimal = value.subtract(decimalOther.value, WIDE_CONTEXT);
			result = new DecimalValue(decimal, format, eitherApproximate);
		}
		else
			result = other.convert(this).subtract(other);
		return result;
	}

	/**
	 * A zero divisor gives a double result: 5/0 gives Infinity, -5/0 gives -Infinity and 0/0 gives
	 * NaN.
	 */
	@Override
	public RealValue divide(RealValue other)
	{
		RealValue result;
		if (NumberConversions.isZero(other))
			result = NumberConversions.fromDouble(value.doubleValue() / 0.0);
		else if (other instanceof IntValue)
		{
			BigDecimal decimal = new BigDecimal(((IntValue) other).value);
			// On success the exact quotient returns at once. Otherwise 1/3 comes back as the
			// rational 1/3, simplified by normalizeReal.
			if (!approximate)
				try
				{
					// Exact division throws ArithmeticException for a non-terminating quotient
					// such as 1/3, which rational arithmetic keeps exact.
					BigDecimal decimal1 = value.divide(decimal);
					return new DecimalValue(decimal1, format, false);
				}
				catch (ArithmeticException ex)
				{
					return NumberConversions.toRational(this).divide(other).normalizeReal();
				}

			// An approximate dividend is rounded to 17 digits, so 1/3 gives 0.33333333333333333,
			// flagged approximate.
			BigDecimal decimal1 = value.divide(decimal, DEFAULT_CONTEXT);
			result = new DecimalValue(decimal1, format, true);
		}
		else if (other instanceof Rational)
		{
			// Dividing by n/d is computed as value*d/n. For example 1.5 ÷ 3/4 becomes 6.0/3 = 2.0,
			// exact.
			Rational rational = (Rational) other;

			if (rational.numerator.signum() == 0)
			{
				result = new RealNumber(value.doubleValue() / NumberConversions.toDouble(rational));
			}
			else
			{
				BigDecimal decimal = value.multiply(new BigDecimal(rational.denominator));
				BigDecimal decimal1 = new BigDecimal(rational.numerator);
				if (approximate)
				{
					BigDecimal decimal2 = decimal.divide(decimal1, DEFAULT_CONTEXT);
					result = new DecimalValue(decimal2, format, true);
				}
				else
				{
					try
					{
						BigDecimal decimal2 = decimal.divide(decimal1);
						result = new DecimalValue(decimal2, format, false);
					}
					catch (ArithmeticException ex)
					{
						result = NumberConversions.toRational(this).divide(other);
					}
				}
			}
		}
		else if (other instanceof DecimalValue)
		{
			// The quotient is rounded when either side is approximate. Otherwise exact division is
			// tried with a rational fallback, as for IntValue.
			BigDecimal divisor = ((DecimalValue) other).value;
			if (divisor.signum() == 0)
				result = new RealNumber(value.doubleValue() / divisor.doubleValue());
			else if (approximate | ((DecimalValue) other).approximate)
			{
				BigDecimal decimal = value.divide(divisor, DEFAULT_CONTEXT);
				result = new DecimalValue(decimal, format, true);
			}
			else
			{
				try
				{
					BigDecimal decimal = value.divide(divisor);
					result = new DecimalValue(decimal, format, false);
				}
				catch (ArithmeticException ex)
				{
					result = NumberConversions.toRational(this).divide(other);
				}
			}
		}
		else
			result = other.convert(this).divide(other);
		return result;
	}

	/**
	 * The IntValue and DecimalValue products round to 100 digits. For a Rational with a nonzero
	 * denominator, an exact value multiplies as a rational. An approximate one computes
	 * value*numerator/denominator to 17 digits, so approximate 0.5 times 2/3 gives 1.0/3 =
	 * 0.33333333333333333.
	 */
	@Override
	public RealValue multiply(RealValue other)
	{
		RealValue result;
		if (other instanceof IntValue)
		{
			BigDecimal decimal = value.multiply(new BigDecimal(((IntValue) other).value), WIDE_CONTEXT);
			result = new DecimalValue(decimal, format, approximate);
		}
		else if (other instanceof Rational)
		{
			Rational rational = (Rational) other;
			if (rational.denominator.signum() == 0)
				result = new RealNumber(value.doubleValue() * NumberConversions.toDouble(rational));
			else if (!approximate)
				result = NumberConversions.toRational(this).multiply(other);
			else
			{
				BigDecimal decimal = value.multiply(new BigDecimal(rational.numerator))
						.divide(new BigDecimal(rational.denominator), DEFAULT_CONTEXT);
				result = new DecimalValue(decimal, format, true);
			}
		}
		else if (other instanceof DecimalValue)
		{
			DecimalValue decimalOther = (DecimalValue) other;
			boolean approximate = this.approximate;
			boolean eitherApproximate = decimalOther.approximate | approximate;
			BigDecimal decimal = value.multiply(decimalOther.value, WIDE_CONTEXT);
			result = new DecimalValue(decimal, format, eitherApproximate);
		}
		else
			result = other.multiply(this);
		return result;
	}

	/**
	 * For an int-sized integer exponent: 0 gives IntValue.ONE, including for a zero base, and 1
	 * returns this same object. Positive exponents with a bounded digit count are exact with
	 * trailing zeros stripped, so 1.50^2 gives 2.2500, then 2.25. Other exponents fall through to
	 * double Math.pow.
	 */
	@Override
	public NumericValue pow(NumericValue other)
	{
		NumericValue result = this;
		if (other instanceof IntValue)
		{
			IntValue exponent = (IntValue) other;

			if (exponent.value.bitLength() < 32)
			{
				int intValue = exponent.value.intValue();
				if (intValue == 0)
					return IntValue.ONE;
				else if (intValue == 1)
					return result;
				else if (intValue > 1 && intValue <= 1024 && value.precision() * intValue <= 2048)
					return new DecimalValue(value.pow(intValue).stripTrailingZeros(), format, approximate);
				else if (intValue < 0 && -intValue <= 1024 && value.signum() != 0)
				{
					// An exact base first takes an exact reciprocal, so 0.5^-3 becomes 2^3 = 8. A
					// base of 3 has no terminating reciprocal and falls to the rounded power
					// below.
					if (!approximate)
						try
						{
							BigDecimal decimal = BigDecimal.ONE.divide(value);
							if (decimal.precision() * -intValue <= 2048)
							{
								BigDecimal decimal1;
								decimal1 = decimal.pow(-intValue).stripTrailingZeros();
								return new DecimalValue(decimal1, format, false);
							}
						}
						catch (ArithmeticException ex)
						{
							// reciprocal has no exact expansion: fall back to rounded power
						}

					BigDecimal decimal = value.pow(intValue, DEFAULT_CONTEXT);
					return new DecimalValue(decimal, format, true);
				}
			}
			// Large exponents and a zero base with a negative exponent land here. A nonzero base
			// whose power overflows throws. 0^-2 gives Infinity as a RealNumber.
			double pow = Math.pow(value.doubleValue(), exponent.value.doubleValue());
			if (Double.isInfinite(pow) && value.signum() != 0)
				throw new ArithmeticException("Overflow");
			result = new RealNumber(pow);
		}
		else if (other instanceof Rational)
		{
			// An integral exponent recurses, a double exponent converts this value, and a true
			// fraction is evaluated with doubles.
			RealValue reduced = ((Rational) other).normalizeReal();
			if (reduced instanceof IntValue)
				result = pow(reduced);
			else if (reduced instanceof RealNumber)
				result = reduced.convert(this).pow(other);
			else
			{
				Rational rational = (Rational) reduced;
				double exponentValue = NumberConversions.toDouble(reduced);
				if (value.signum() < 0)
				{
					// a negative base has a real root only for an odd denominator
					if (!rational.getDenominator().testBit(0))
						result = new ComplexNumber(this, IntValue.ZERO).pow(new RealNumber(exponentValue));
					else
					{
						// The root of the magnitude takes its sign from the numerator's parity.
						// (-8)^(1/3) gives about -2, and (-8)^(2/3) about 4. An even denominator
						// such as (-4)^(1/2) goes complex above.
						double pow = Math.pow(-value.doubleValue(), exponentValue);
						double signed = rational.numerator.testBit(0) ? -pow : pow;
						result = new RealNumber(signed);
					}
				}
				else
				{
					double pow = Math.pow(value.doubleValue(), exponentValue);
					result = new RealNumber(pow);
				}
			}
		}
		else if (other instanceof DecimalValue)
		{
			// A negative base with an exponent written with fraction digits, meaning a positive
			// scale, is raised as a complex number.
			BigDecimal exponentValue = ((DecimalValue) other).value;
			if (value.signum() < 0 && exponentValue.scale() > 0)
				result = new ComplexNumber(this, IntValue.ZERO).pow(other);
			else
			{
				double pow = Math.pow(value.doubleValue(), exponentValue.doubleValue());
				if (Double.isInfinite(pow) && value.signum() != 0)
					throw new ArithmeticException("Overflow");
				result = new RealNumber(pow);
			}
		}
		else
			result = other.convert(this).pow(other);
		return result;
	}

	/**
	 * BigDecimal.equals compares scale too, so 2.0 and 2.00 differ, and only another DecimalValue
	 * can match; hashCode follows the same rule.
	 */
	@Override
	public boolean sameValue(NumericValue other)
	{
		boolean equals;
		if (other instanceof DecimalValue)
		{
			DecimalValue decimalOther = (DecimalValue) other;
			equals = value.equals(decimalOther.value);
		}
		else
			equals = false;
		return equals;
	}

	@Override
	public int hashCode()
	{
		return value.hashCode();
	}

	/**
	 * Comparison is numeric and ignores scale. A Rational is converted and compared again, and
	 * unknown types compare against this value with the result negated.
	 */
	@Override
	public int compareValue(RealValue other)
	{
		return other instanceof IntValue
				? value.compareTo(new BigDecimal(((IntValue) other).value))
				: other instanceof Rational
				? compareValue(NumberConversions.toRealValue((Rational) other))
				: other instanceof DecimalValue
				? value.compareTo(((DecimalValue) other).value)
				: -other.compareValue(this);
	}

	/**
	 * The plain argument is not used.
	 */
	@Override
	public String format3(boolean plain)
	{
		return unit != null
				? unit.text
				: formatDefault();
	}

	/**
	 * In the exponent styles, the pattern strips a trailing exponent of zero by removing two
	 * characters: 5 gives "5E0", then "5". Engineering keeps the exponent a multiple of 3, so
	 * 12345 gives 12.345E3, while scientific gives 1.2345E4. The radix digit limits derive from
	 * the decimal scale; a scale of 3 allows 3 hex, 4 octal or 12 binary fraction digits.
	 */
	protected String formatDefault()
	{
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
		String exponentSeparator = symbols.getExponentSeparator();
		String result;
		if (format == Format.ENGINEERING)
		{
			result = new DecimalFormat("##0.################E0", symbols).format(value);
			if (result.endsWith(exponentSeparator + "0"))
				result = result.substring(0, result.length() - 2);
		}
		else if (format == Format.SCIENTIFIC)
		{
			result = new DecimalFormat("0.################E0", symbols).format(value);
			if (result.endsWith(exponentSeparator + "0"))
				result = result.substring(0, result.length() - 2);
		}
		else if (format == Format.HEXADECIMAL)
			result = formatRadix(symbols, 16, "0x", value.scale());
		else if (format == Format.OCTAL)
			result = formatRadix(symbols, 8, "0o", value.scale() * 4 / 3);
		else if (format == Format.BINARY)
			result = formatRadix(symbols, 2, "0b", value.scale() * 4);
		else
		{
			int scale = value.scale();
			if (fitsPlainScale(scale))
				result = value.toPlainString();
			else
			{
				// Any positive scale, or a scale below -6, reaches this branch. BigDecimal writes
				// 1E+7 here, which becomes 1E7, and 2.500 becomes 2.5.
				result = value.toString();
				int indexOf = result.indexOf(exponentSeparator);
				if (indexOf != -1)
				{
					// drop the '+' sign after the exponent separator
					int index = exponentSeparator.length() + indexOf;
					if (result.charAt(index) == '+')
					{
						String trimmed = result.substring(0, index);
						index++;
						result = trimmed + result.substring(index);
					}
				}
				else if (scale > 0 && result.endsWith("0"))
				{
					// strip trailing zeros and a dangling decimal point
					int index = result.length() - 1;
					// For "3.00" the scan stops at the point, which is then dropped, giving "3".
					do
					{
						index--;
					} while (result.charAt(index) == '0');
					if (result.charAt(index) == '.')
						index--;
					index++;
					result = result.substring(0, index);
				}
			}
		}
		return result;
	}

	/**
	 * True when the scale is in -6..0 and the plain integer's digit count, precision minus scale,
	 * fits HIGH_PRECISION. For 12E+2 that count is 2 - (-2) = 4.
	 */
	protected boolean fitsPlainScale(int scale)
	{
		return scale <= 0 && scale >= -6 && value.precision() - scale <= MathService.HIGH_PRECISION.getPrecision();
	}

	/**
	 * The indent and the ParseInfo are ignored; the number is always shown in its format.
	 */
	@Override
	public void appendTo(StringBuilder builder, int indent)
	{
		builder.append(formatDefault());
	}

	/**
	 * The sign is written before the prefix, so -255 in hex gives "-0xFF". Digit letters are upper
	 * case.
	 */
	protected String formatRadix(DecimalFormatSymbols symbols, int radix, String prefix, int maxDigits)
	{
		int scale = value.scale();
		int signum = value.signum();
		String result;
		if (scale <= 0)
		{
			BigInteger integer = value.toBigInteger();
			StringBuilder builder = new StringBuilder();
			if (signum < 0)
			{
				builder.append(symbols.getMinusSign());
				integer = integer.negate();
			}
			result = builder.append(prefix).append(integer.toString(radix).toUpperCase(Locale.US)).toString();
		}
		else
		{
			// Both parts carry the value's sign, so each is negated separately before its digits
			// are written.
			BigDecimal[] decimals = value.divideAndRemainder(BigDecimal.ONE);
			BigDecimal decimal = decimals[0];
			StringBuilder builder = new StringBuilder();
			if (signum < 0)
			{
				builder.append(symbols.getMinusSign());
				decimal = decimal.negate();
			}
			builder.append(prefix);
			builder.append(decimal.toBigInteger().toString(radix).toUpperCase(Locale.US));
			BigDecimal decimal1 = decimals[1];
			int signum1 = decimal1.signum();
			if (signum1 != 0)
			{
				BigDecimal decimal2 = signum1 < 0 ? decimal1.negate() : decimal1;
				builder.append(symbols.getDecimalSeparator());
				BigDecimal radixValue = BigDecimal.valueOf(radix);
				// emit fractional digits one at a time, '0'-'9' then 'A'-'F'
				for (int digit = 0; digit < maxDigits; digit++)
				{
					BigDecimal[] decimals1 = decimal2.multiply(radixValue).divideAndRemainder(BigDecimal.ONE);
					int intValue = decimals1[0].intValue();
					if (intValue < 10)
					{
						intValue += 48;
						builder.append((char) intValue);
					}
					else
					{
						// Adding 65 and then subtracting 10 maps digits 10-15 to 'A'-'F'; 12
						// becomes 'C'.
						intValue += 65;
						builder.append((char) (intValue - 10));
					}
					decimal2 = decimals1[1];
					if (decimal2.signum() == 0)
						break;
				}
			}
			result = builder.toString();
		}
		return result;
	}
}
