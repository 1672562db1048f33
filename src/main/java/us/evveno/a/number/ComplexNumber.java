/*
 * Holds a complex number as a pair of real values and implements its arithmetic, ordering,
 * formatting and simplification. Each arithmetic method dispatches on the run-time type of the
 * other operand. A plain real changes only the matching part, while a complex operand is combined
 * part by part after both sides are brought to a common numeric type with convert. Arithmetic
 * builds new instances without a domain record; the domain only shapes formatting until resolve or
 * simplifyParts drops it. Powers use repeated squaring for small positive integers and
 * double-precision polar form otherwise.
 */
package us.evveno.a.number;

import java.util.Comparator;

import us.evveno.display.CompoundInfo;
import us.evveno.display.ParseInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.LimitException;

/**
 * Complex Number Functions
 */
public class ComplexNumber extends NumericValue {
	/**
	 * Important Constants
	 */
	public static final ComplexNumber ZERO = new ComplexNumber(IntValue.ZERO, IntValue.ZERO);
	public static final ComplexNumber ONE = new ComplexNumber(IntValue.ONE, IntValue.ZERO);
	public static final ComplexNumber I = new ComplexNumber(IntValue.ZERO, IntValue.ONE);

	/**
	 * Natural Order: by real part, then by imaginary part
	 */
	public static final Comparator<NumericValue> COMPARATOR = new Comparator<NumericValue>() {
		@Override
		public int compare(NumericValue o1, NumericValue o2) {
			return compareComponents(o1, o2);
		}

		// Any operand that is not a ComplexNumber is cast to RealValue and given a zero imaginary
		// part, so other types fail with ClassCastException. Example: comparing 1+5i with 2
		// compares 1 with 2 and returns a negative value without looking at 5.
		public int compareComponents(NumericValue lhs, NumericValue rhs) {
			RealValue lhsReal, lhsImaginary, rhsReal, rhsImaginary;

			if (lhs instanceof ComplexNumber) {
				lhsReal = ((ComplexNumber) lhs).getReal();
				lhsImaginary = ((ComplexNumber) lhs).getImaginary();

			} else {
				lhsReal = (RealValue) lhs;
				lhsImaginary = IntValue.ZERO;
			}
			if (rhs instanceof ComplexNumber) {
				rhsReal = ((ComplexNumber) rhs).getReal();
				rhsImaginary = ((ComplexNumber) rhs).getImaginary();

			} else {
				rhsReal = (RealValue) rhs;
				rhsImaginary = IntValue.ZERO;
			}

			int cmp = lhsReal.compareValue(rhsReal);

			return cmp != 0 ? cmp : lhsImaginary.compareValue(rhsImaginary);
		}

	};

	/**
	 * Components of the Complex Number The real and imaginary values are not
	 * Complex Numbers.
	 */
	protected RealValue real;
	protected RealValue imag;
	/**
	 * Optional formatting record, null for numbers built with the two-part constructor; resolve
	 * and simplifyParts produce copies without it.
	 */
	protected CompoundInfo domain;

	public ComplexNumber(RealValue realPart, RealValue imagPart) {
		real = realPart;
		imag = imagPart;
	}

	public ComplexNumber(RealValue realPart, RealValue imagPart, CompoundInfo domain) {
		real = realPart;
		imag = imagPart;
		this.domain = domain;
	}


	/**
	 * Get the Real Part of the Complex Number
	 */
	public RealValue getReal() {
		return real;
	}

	/**
	 * Get the Imaginary Part of the Complex Number
	 */
	public RealValue getImaginary() {
		return imag;
	}

	public CompoundInfo getDomain() {
		return domain;
	}

	@Override
	public int sign() {
		// For example, 0-3i takes the sign of -3 because its real part is zero.
		return NumberConversions.isZero(real) ? imag.sign() : real.sign();
	}

	/**
	 * Get the Operator Precedence
	 */
	@Override
	public int precedence() {
		int precedence = 140;

		// A zero imaginary part takes the real part's precedence, a bare i gets 200, a full a+bi
		// form gets 190, and any other pure imaginary keeps 140.
		if (NumberConversions.isZero(imag)) {
			precedence = real.precedence();

		} else if (NumberConversions.isZero(real)) {
			if (NumberConversions.isOne(imag)) {
				precedence = 200;
			} else if (imag.sign() < 0) {
			}
		} else {
			precedence = 190;
		}

		return precedence;
	}

	@Override
	public String format3(boolean unicode) {
		String string;
		// With a domain, the text is built only from the pieces the domain marks as present: the
		// real part if base is set, then the domain text, then, if unitInfo is set, the imaginary
		// part (only when its numerator is set) followed by i.
		if (domain != null) {
			StringBuilder b = new StringBuilder();
			if (domain.base != null) {
				b.append(real.format3(unicode));
			}
			if (domain.text != null) {
				b.append(domain.text);
			}
			if (domain.unitInfo != null) {
				if (domain.unitInfo.numerator != null) {
					b.append(imag.format3(unicode));
				}
				b.append("i");
			}
			string = b.toString();

		} else if (NumberConversions.isZero(imag)) {
			string = real.toString();

		} else {
			String vStr = real.toString();
			String aStr = imag.toString();
			// Examples: 0+1i gives i, 0-1i gives -i, 0+3i gives 3i, 2-1i gives (2-i), 2-3i gives
			// (2-3i), 2+1i gives (2+i) and 2+3i gives (2+3i). The sign test relies on the
			// imaginary part's own text starting with a minus.
			string = NumberConversions.isZero(real)
					? NumberConversions.isOne(imag)
							? "i"
							: aStr.equals("-1") ? "-i" : aStr + "i"
					: aStr.equals("-1")
							? "(" + vStr + "-i)"
							: aStr.startsWith("-")
									? "(" + vStr + aStr + "i)"
									: aStr.equals("1")
											? "(" + vStr + "+i)" 
											: "(" + vStr + "+" + aStr + "i)";
		}

		return string;
	}

	@Override
	public void appendTo(StringBuilder builder, int outerPrecedence) {
		if (NumberConversions.isZero(imag)) {
			real.appendTo(builder, outerPrecedence);

		} else {
			String aStr = imag.toString();
			if (NumberConversions.isZero(real)) {
				if (NumberConversions.isOne(imag)) {
					builder.append('i');
				} else if (aStr.equals("-1")) {
					builder.append("-i");
				} else {
					imag.appendTo(builder, 140);
					builder.append('i');
				}
			} else {
				// The sum form is parenthesised only when the surrounding operator binds tighter
				// than 120. The parts are written at 120 and 140 so they add their own parentheses
				// where needed, and a negative imaginary part supplies its own minus.
				if (outerPrecedence > 120) {
					builder.append('(');
				}
				real.appendTo(builder, 120);
				if (aStr.equals("-1")) {
					builder.append("-i");
				} else if (aStr.startsWith("-")) {
					imag.appendTo(builder, 140);
					builder.append('i');
				} else if (aStr.equals("1")) { 
					builder.append("+i");
				} else {
					builder.append('+');
					imag.appendTo(builder, 140);
					builder.append('i');
				}
				if (outerPrecedence > 120) {
					builder.append(')');
				}
			}
		}
	}

	/**
	 * Converts a real value to a Complex Number with a zero imaginary part
	 */
	@Override
	public NumericValue convert(NumericValue track) {
		// Each real kind is wrapped with a zero of a compatible kind, so exact types stay exact;
		// any other value, including a ComplexNumber, is returned unchanged.
		if (track instanceof IntValue) {
			track = new ComplexNumber((IntValue) track, IntValue.ZERO);

		} else if (track instanceof Rational) {
			track = new ComplexNumber((Rational) track, IntValue.ZERO);

		} else if (track instanceof DecimalValue) {
			track = new ComplexNumber((DecimalValue) track, DecimalValue.ZERO);

		} else if (track instanceof RealNumber) {
			track = new ComplexNumber((RealNumber) track, new RealNumber(0.0));
		}
		return track;
	}

	public ComplexNumber resolve(CalcContext context) {
		// Copying without the domain turns a formatted literal into a plain value; a number with
		// no domain is returned as is.
		return domain != null ? new ComplexNumber(real, imag) : this;
	}

	/**
	 * Add the given number to the Complex Number
	 */
	@Override
	public NumericValue add(NumericValue track) {
		NumericValue v1 = real, a1 = imag;
		NumericValue v2 = null, a2 = null;

		// An integer operand is added straight to the real part. The other real kinds first
		// convert the real part to the operand's type, so the sum is done in that type, and the
		// imaginary part is carried over.
		if (track instanceof IntValue) {
			v2 = v1.add(track);
			a2 = a1;
		} else if (track instanceof Rational) {
			v2 = track.convert(v1).add(track);
			a2 = a1;
		} else if (track instanceof DecimalValue) {
			v2 = track.convert(v1).add(track);
			a2 = a1;
		} else if (track instanceof RealNumber) {
			v2 = track.convert(v1).add(track);
			a2 = a1;
		} else if (track instanceof ComplexNumber) {
			ComplexNumber _track = (ComplexNumber) track;
			// Each part is converted to the matching part's type before adding, so (1+2i)+(3+4i)
			// gives 4+6i.
			v2 = _track.real.convert(v1).add(_track.real);
			a2 = _track.imag.convert(a1).add(_track.imag);

		} else {
			throw new LimitException("Missing add case: " + track.getClass());
		}

		return new ComplexNumber((RealValue) v2, (RealValue) a2);
	}

    public ComplexNumber negate() {
		return new ComplexNumber(real.negate(), imag.negate());
	}

	public ComplexNumber negateImaginary() {
		return new ComplexNumber(real, imag.negate());
	}

	/**
	 * Subtract the given number from the Complex Number
	 */
	@Override
	public NumericValue subtract(NumericValue track) {
		NumericValue v1 = real, a1 = imag;
		NumericValue v2 = null, a2 = null;

		if (track instanceof IntValue) {
			v2 = v1.subtract(track);
			a2 = a1;
		} else if (track instanceof Rational) {
			v2 = track.convert(v1).subtract(track);
			a2 = a1;
		} else if (track instanceof DecimalValue) {
			v2 = track.convert(v1).subtract(track);
			a2 = a1;
		} else if (track instanceof RealNumber) {
			v2 = track.convert(v1).subtract(track);
			a2 = a1;
		} else if (track instanceof ComplexNumber) {
			ComplexNumber _track = (ComplexNumber) track;
			v2 = _track.real.convert(v1).subtract(_track.real);
			a2 = _track.imag.convert(a1).subtract(_track.imag);

		} else {
			throw new LimitException("Missing subtract case: " + track.getClass());
		}

		return new ComplexNumber((RealValue) v2, (RealValue) a2);
	}

	/**
	 * Divide the Complex Number by the given number
	 */
	@Override
	public NumericValue divide(NumericValue exponent) {
		NumericValue v1 = real, a1 = imag;
		NumericValue v2 = null, a2 = null;

		// A zero divisor skips the part-wise path and returns the double quotient of the real part
		// by 0.0, which is infinite or NaN; the imaginary part is not used.
		if (NumberConversions.isZero(exponent)) {
			return NumberConversions.fromDouble(NumberConversions.toDouble(real) / 0.0);

		} else if (exponent instanceof IntValue) {
			v2 = v1.divide(exponent);
			a2 = a1.divide(exponent);
		} else if (exponent instanceof Rational) {
			v2 = exponent.convert(v1).divide(exponent);
			a2 = exponent.convert(a1).divide(exponent);
		} else if (exponent instanceof DecimalValue) {
			v2 = exponent.convert(v1).divide(exponent);
			a2 = exponent.convert(a1).divide(exponent);
		} else if (exponent instanceof RealNumber) {
			v2 = exponent.convert(v1).divide(exponent);
			a2 = exponent.convert(a1).divide(exponent);
		} else if (exponent instanceof ComplexNumber) {
			ComplexNumber exp = (ComplexNumber) exponent;
			// The chained converts bring each dividend part to a type that also fits both divisor
			// parts. Then (a+bi)/(c+di) = ((ac+bd) + (bc-ad)i)/(c²+d²) is applied, so
			// (1+2i)/(1+1i) gives 3/2 + 1/2 i.
			NumericValue realConverted = exp.real.convert(v1);
			NumericValue realPart = exp.imag.convert(realConverted);
			NumericValue imagConverted = exp.real.convert(a1);
			NumericValue imagPart = exp.imag.convert(imagConverted);
			// c^2 + d^2
			NumericValue denominator = exp.real.multiply(exp.real).add(exp.imag.multiply(exp.imag));

			v2 = realPart.multiply(exp.real)
					.add(imagPart.multiply(exp.imag))
					.divide(denominator);

			a2 = imagPart.multiply(exp.real)
					.subtract(realPart.multiply(exp.imag))
					.divide(denominator);

		} else {
			throw new LimitException("Missing divide case: " + exponent.getClass());
		}

		return new ComplexNumber((RealValue) v2, (RealValue) a2);
	}

	/**
	 * Multiply the Complex Number by the given number
	 */
	public ComplexNumber multiplyComplex(NumericValue exponent) {
		NumericValue v1 = real, a1 = imag;
		NumericValue v2 = null, a2 = null;

		if (exponent instanceof IntValue) {
			v2 = v1.multiply(exponent);
			a2 = a1.multiply(exponent);
		} else if (exponent instanceof Rational) {
			v2 = exponent.convert(v1).multiply(exponent);
			a2 = exponent.convert(a1).multiply(exponent);
		} else if (exponent instanceof DecimalValue) {
			v2 = exponent.convert(v1).multiply(exponent);
			a2 = exponent.convert(a1).multiply(exponent);
		} else if (exponent instanceof RealNumber) {
			v2 = exponent.convert(v1).multiply(exponent);
			a2 = exponent.convert(a1).multiply(exponent);
		} else if (exponent instanceof ComplexNumber) {
			ComplexNumber exp = (ComplexNumber) exponent;
			// As in divide, the parts share a common type, and combined is the converted real
			// part. The products follow (a+bi)(c+di) = (ac-bd) + (bc+ad)i, so (1+2i)(3+4i) gives
			// -5+10i.
			NumericValue realConverted = exp.real.convert(v1);
			NumericValue realPart = exp.imag.convert(realConverted);
			NumericValue imagConverted = exp.real.convert(a1);
			NumericValue imagPart = exp.imag.convert(imagConverted);
			NumericValue combined = imagPart.convert(realPart);

			v2 = combined.multiply(exp.real).subtract(imagPart.multiply(exp.imag));
			a2 = imagPart.multiply(exp.real).add(combined.multiply(exp.imag));

		} else {
			throw new LimitException("Missing multiply case: " + exponent.getClass());
		}

		return new ComplexNumber((RealValue) v2, (RealValue) a2);
	}

	/**
	 * Raise the Complex Number to the given power.
	 */
	@Override
	public NumericValue power(NumericValue track) {
		NumericValue total = null;
		long power;

		// Only integer exponents from 1 to 1024 whose value fits in 20 bits take the exact
		// squaring path. Zero, negatives, larger integers and every other type use polar form.
		if (track instanceof IntValue && (power = ((IntValue) track).value.intValue()) > 0
				&& power <= 1024 && ((IntValue) track).value.bitLength() <= 20) {
			/*
			 * Exponentiation by squaring for small positive integer exponents.
			 */
			ComplexNumber product = ONE;
			ComplexNumber exponent = this;
			while (power > 0) {
				if ((power & 1) != 0) {
					// The first set bit takes exponent directly instead of multiplying ONE. Trace
					// for power 5: product = z and power drops to 4; squaring gives z² with power
					// 2, then z⁴ with power 1; then product = z·z⁴ = z⁵, and the decrement to 0
					// exits before a needless squaring.
					total = product == ONE ? product = exponent : (product = product
							.multiplyComplex(exponent));
					if (--power == 0) {
						break;
					}
				}
				exponent = exponent.multiplyComplex(exponent);
				power /= 2;
			}
		} else {
			/*
			 * Use polar coordinates.
			 */
			double x = NumberConversions.toDouble(real); 
			double y = NumberConversions.toDouble(imag);
			double z = Math.hypot(x, y);
			double th = Math.atan2(y, x);
			double exponentReal, exponentImag;
			// Any track that is not a RealValue is assumed to be a ComplexNumber; other types
			// fail the cast.
			if (track instanceof RealValue) {
				exponentReal = NumberConversions.toDouble(track);
				exponentImag = 0.0;
			} else { // Complex number
				ComplexNumber c = (ComplexNumber) track;
				exponentReal = NumberConversions.toDouble(c.real);
				exponentImag = NumberConversions.toDouble(c.imag);
			}
			double mag = Math.pow(z, exponentReal) * Math.exp(-exponentImag * th);
			// A zero magnitude, such as 0 raised to 0.5, is returned as the integer zero rather
			// than as a complex value.
			if (mag == 0.0) {
				total = IntValue.ZERO;
			} else {
				double ph = exponentImag * Math.log(z) + exponentReal * th;
				double cos = Math.cos(ph);
				double sin = Math.sin(ph);
				// Example: i raised to the rational 1/2 has r = 1 and θ = π/2, so the magnitude is
				// 1, the angle is π/4, and the result is about 0.7071+0.7071i.
				total = new ComplexNumber(new RealNumber(cos * mag), new RealNumber(sin * mag))
				        .dropNegligible();
			}
		}
		return total;
	}

	public NumericValue dropNegligible() {
		NumericValue total = this;
		double x = NumberConversions.toDouble(real);
		double y = NumberConversions.toDouble(imag);
		// A part is dropped when it is below 5e-14 of the other in size: a tiny imaginary part
		// leaves the bare real value, and a tiny real part leaves integer zero plus the imaginary
		// part. With a zero real part, y/x is infinite, so the second test applies. When both
		// parts are zero, both ratios are NaN and the number is kept.
		if (Math.abs(y / x) < 5.0e-14) {
			total = real;
		} else if (Math.abs(x / y) < 5.0e-14) {
			total = new ComplexNumber(IntValue.ZERO, imag);
		}
		return total;
	}

	/**
	 * Simplify the values of the Complex Number
	 */
	@Override
	public NumericValue simplifyParts() {
		NumericValue value = this;
		// A zero imaginary part collapses the value to its normalized real part, so the result is
		// no longer complex.
		if (NumberConversions.isZero(imag)) {
			value = real.normalizeReal();

		} else {
			RealValue v = real.normalizeReal();
			RealValue a = imag.normalizeReal();
			// A new instance is built only when a part changed or a domain must be dropped;
			// otherwise the same object is returned.
			if (v != real || a != imag || domain != null) {
				value = new ComplexNumber(v, a);
			}
		}
		return value;
	}

	/**
	 * Check if the Complex Number is Similar to the Test Value
	 */
	@Override
	public boolean isSimilar(NumericValue test) {
		boolean similar = false;

		// A real test matches only when the real parts are similar and this imaginary part is
		// zero; any other non-complex type throws.
		if (test instanceof RealValue) {
			RealValue _test = (RealValue) test;
			if (real.isSimilar(_test) && NumberConversions.isZero(imag)) {
				similar = true;
			}
		} else if (test instanceof ComplexNumber) {
			ComplexNumber _test = (ComplexNumber) test;
			if (real.isSimilar(_test.real) && imag.isSimilar(_test.imag)) {
				similar = true;
			}
		} else {
			throw new LimitException("Missing case: " + test.getClass());
		}

		return similar;
	}

	@Override
	public boolean sameValue(NumericValue test) {
		boolean same = false;
		// A PolarComplex is never the same value as a ComplexNumber, even when both parts match.
		if (test instanceof ComplexNumber
				&& !(test instanceof PolarComplex)) {
			ComplexNumber _test = (ComplexNumber) test;
			same = real.sameValue(_test.real) && imag.sameValue(_test.imag);
		}
		return same;
	}

	/**
	 * Simple Hashing Code
	 */
	@Override
	public int hashCode() {
		// XOR is symmetric, so swapping the two parts gives the same hash.
		return real.hashCode() ^ imag.hashCode();
	}

	@Override
	public boolean asVariable() {
		return real.asVariable() || imag.asVariable();
	}

	@Override
	public NumericValue evaluateRelation(CalcContext context) {
		return resolve(context);
	}

	@Override
	public Function evaluate(CalcContext context) {
		// Both evaluation entry points only drop the domain through resolve; the context is not
		// consulted.
		return resolve(context);
	}

	public ParseInfo getRange() {
		return getDomain();
	}

	@Override
	public ParseInfo getFormatInfo() {
		return getDomain();
	}

	@Override
	public Expr isNumeric() {
		return simplifyParts();
	}

	@Override
	public NumericValue multiply(NumericValue divisor) {
		// Every product goes through multiplyComplex, so the result stays a ComplexNumber even for
		// a real operand.
		return multiplyComplex(divisor);
	}

	@Override
	public us.evveno.function.Expr simplify() {
		// Like isNumeric, this returns simplifyParts, which may yield a plain real.
		return simplifyParts();
	}

	@Override
	public NumericValue negateValue() {
		return negate();
	}
}
