/*
 * Rounds numeric values to integers or to a given number of decimal places, and leaves the
 * rounding direction to subclasses. Subclasses supply roundToInteger for decimals and
 * divideRounded for exact fractions. Complex values are handled part by part, and binary reals go
 * through BigDecimal. Rationals are rounded exactly by integer division after the denominator is
 * made positive.
 */
package us.evveno.function;

import java.math.BigDecimal;
import java.math.BigInteger;

import lombok.SneakyThrows;
import us.evveno.expr.EvalException;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.DecimalValue;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.a.number.Rational;

public abstract class RoundingFunction extends TermMapper {

	@Override
	@SneakyThrows
	public NumericValue mapTerm(NumericValue v) {
		if (v instanceof ComplexNumber) {
			ComplexNumber c = (ComplexNumber) v;
			// Each part is rounded separately; if the imaginary part rounds to zero, only the real
			// part is returned.
			RealValue re = (RealValue) mapTerm(c.getReal());
			RealValue im = (RealValue) mapTerm(c.getImaginary());
			return NumberConversions.isZero(im) ? re : new ComplexNumber(re, im);
		}

		if (v instanceof RealNumber) {
			double x = ((RealNumber) v).doubleValue();
			// NaN and infinities have no integer to round to, so they pass through unchanged.
			if (Double.isNaN(x) || Double.isInfinite(x)) {
				return v;
			}
			BigInteger y = roundToInteger(BigDecimal.valueOf(x));
			return new IntValue(y);
		}
		if (v instanceof DecimalValue) {
			BigDecimal x = ((DecimalValue) v).getDecimal();
			BigInteger y = roundToInteger(x);
			return new IntValue(y);
		}

		if (v instanceof Rational) {
			Rational r = (Rational) v;
			BigInteger a = r.getNumerator();
			BigInteger b = r.getDenominator();
			// A zero denominator is handed to toRealValue instead of being divided.
			if (b.signum() == 0) {
				return NumberConversions.toRealValue(r);
			}
			if (a.signum() == 0) {
				return IntValue.ZERO;
			}

			// divideRounded is only reached with a positive divisor, so the denominator's sign
			// moves to the numerator: 3/-2 becomes -3/2.
			if (b.signum() < 0) {
				b = b.negate();
				a = a.negate();
			}
			BigInteger c = divideRounded(a, b);
			return new IntValue(c);
		}

		if (v instanceof IntValue) {
			return v;
		}

		throw new EvalException("Cannot compute");
	}

	public NumericValue roundToScale(NumericValue v, int scale) throws EvalException {
		NumericValue y;

		if (v instanceof ComplexNumber) {
			ComplexNumber c = (ComplexNumber) v;
			RealValue re = (RealValue) roundToScale(c.getReal(), scale);
			y = re;
			RealValue im = (RealValue) roundToScale(c.getImaginary(), scale);
			if (!NumberConversions.isZero(im)) {
				y = new ComplexNumber(re, im);
			}
		} else if (v instanceof RealNumber) {
			double x = ((RealNumber) v).doubleValue();
			if (Double.isNaN(x) || Double.isInfinite(x)) {
				return v;
			}
			BigDecimal z = roundToScale(BigDecimal.valueOf(x), scale);
			y = new DecimalValue(z);
		} else if (v instanceof DecimalValue) {
			BigDecimal x = ((DecimalValue) v).getDecimal();
			BigDecimal z = roundToScale(x, scale);
			y = new DecimalValue(z);
		} else if (v instanceof Rational) {
			Rational r = (Rational) v;
			BigInteger a = r.getNumerator();
			BigInteger b = r.getDenominator();
			if (b.signum() == 0) {
				y = NumberConversions.toRealValue(r);
			} else if (a.signum() == 0) {
				y = IntValue.ZERO;
			} else {
				if (b.signum() < 0) {
					b = b.negate();
					a = a.negate();
				}
				// shift numerator or denominator by the scale so the rounded quotient keeps that many digits
				if (scale > 0) {
					// new BigDecimal(a, -scale) is a times ten to the scale. For ceiling with
					// scale 2, 7/3 becomes 700/3, which divides to 234 and becomes 2.34 below.
					a = new BigDecimal(a, -scale).toBigInteger();
				} else if (scale < 0) {
					// A negative scale enlarges the denominator instead: for ceiling with scale
					// -1, 75/2 becomes 75/20, which divides to 4 and is shifted back to 40.
					b = new BigDecimal(b, scale).toBigInteger();
				}
				BigInteger c = divideRounded(a, b);
				BigInteger d = c;
				if (scale > 0) {
					BigDecimal z = new BigDecimal(d, scale);
					y = new DecimalValue(z);
				} else {
					if (scale < 0) {
						d = new BigDecimal(c, scale).toBigInteger();
					}
					y = new IntValue(d);
				}
			}
		} else if (v instanceof IntValue) {
			BigInteger x = ((IntValue) v).bigIntegerValue();
			BigInteger z = roundToScale(x, scale);
			y = new IntValue(z);
		} else {
			throw new EvalException("Cannot compute");
		}
		return y;
	}

	public BigDecimal roundToScale(BigDecimal x, int scale) {
		// Only values with more fractional digits than the scale are rounded; the rest return
		// unchanged with their own scale.
		if (x.scale() > scale) {
			BigDecimal z;
			BigInteger y;
			if (scale > 0) {
				z = x.movePointRight(scale);
				y = roundToInteger(z);
				x = new BigDecimal(y, scale);
			} else {
				// For scale zero or below the point moves left: ceiling of 1234.5 at scale -1
				// becomes 123.45, then 124, then 1.24E+3.
				z = x.movePointLeft(-scale);
				y = roundToInteger(z);
				x = new BigDecimal(y, scale);
			}
		}
		return x;
	}

	public BigInteger roundToScale(BigInteger x, int scale) {
		// Integers already meet any scale of zero or more. A negative scale rounds at a tens
		// position, so truncating 1234 at scale -2 gives 12, then 1200.
		if (scale < 0) {
			BigDecimal z = new BigDecimal(x).movePointLeft(-scale);
			BigInteger y = roundToInteger(z);
			BigDecimal r = new BigDecimal(y, scale);
			x = r.toBigInteger();
		}
		return x;
	}

	public abstract BigInteger roundToInteger(BigDecimal x);

	public abstract BigInteger divideRounded(BigInteger a, BigInteger b);

}
