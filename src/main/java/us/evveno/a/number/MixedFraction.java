/*
 * Holds a rational number that is shown as a whole part plus a proper fraction, while the value
 * itself lives in the inherited numerator and denominator. An explicit whole part is kept for
 * display and folded into an improper numerator. Otherwise the whole part is derived on demand by
 * truncating division. Formatting, precedence and getWholePart all branch the same way: explicit
 * whole part, proper fraction or zero denominator, or improper fraction split by
 * divideAndRemainder.
 */
package us.evveno.a.number;

import java.math.BigInteger;

import us.evveno.display.TernaryInfo;

public class MixedFraction extends Rational {

	private IntValue whole;
	
	public MixedFraction (Rational fraction) {
		super (fraction.numerator, fraction.denominator);
	}
	
	/**
	 * Folds the whole part into the numerator by magnitude and then applies its sign, so whole -2
	 * with 1/3 stores -7/3.
	 */
	public MixedFraction (IntValue c, Rational fraction, TernaryInfo format) {
		super (c.value.abs().multiply(fraction.denominator).add(fraction.numerator), fraction.denominator);
		if (c.sign() < 0) {
			numerator = numerator.negate();
		}
		this.whole = c;
		this.format = format;
	}

	@Override
	public int precedence () {
		// A value that prints as a plain fraction keeps the fraction's precedence, while a mixed
		// display such as "2 1/3" binds as 10.
		if (whole == null && (numerator.abs().compareTo(denominator) < 0 ||
				denominator.signum() == 0))
			return super.precedence();
		return 10;
	}

	@Override
	public String format3 (boolean tex) {
		if (format != null) {
			return format.third.text + ' ' + format.first.text + '/' + format.second.text;
		}
		if (whole != null) {
			// Recovers the fractional numerator from the stored improper one, by magnitude since
			// the whole part carries the sign. For example, -7/3 with whole -2 gives 7 - 6 = 1.
			BigInteger nm = numerator.abs().subtract(whole.value.abs().multiply (denominator));
			Rational fraction = new Rational (new IntValue (nm), new IntValue (denominator));
			return whole.format3(tex) + ' ' + fraction.format3(tex);
		}
		if (numerator.abs().compareTo(denominator) < 0 ||
				denominator.signum() == 0)
			return super.format3 (tex);
		// BigInteger division truncates toward zero, so the remainder takes the numerator's sign:
		// 7/3 gives [2, 1] and -7/3 gives [-2, -1].
		BigInteger t[] = numerator.divideAndRemainder(denominator);
		Rational fraction = new Rational	(new IntValue (t[1]),
																				 new IntValue (denominator));
		// For a negative remainder the first character of the fraction text is dropped, since the
		// whole part already carries the sign.
		if (t[1].signum() >= 0)
			return new IntValue (t[0]).format3(tex) + ' ' + fraction.format3(tex);
		else
			return new IntValue (t[0]).format3(tex) + ' ' + fraction.format3(tex).substring(1);
	}

	@Override
	public void appendTo (StringBuilder sb, int precedence) {
		if (whole != null) {
			BigInteger nm = numerator.abs().subtract(whole.value.abs().multiply (denominator));
			Rational fraction = new Rational (new IntValue (nm), new IntValue (denominator));
			whole.appendTo (sb, 120);
			sb.append (" ");
			fraction.appendTo(sb, 120);
		} else if (numerator.abs().compareTo(denominator) < 0 ||
				denominator.signum() == 0)
			super.appendTo (sb, precedence);
		else {
			BigInteger t[] = numerator.divideAndRemainder(denominator);
			// The remainder's magnitude is used so that only the whole part shows the sign.
			Rational fraction = new Rational	(new IntValue (t[1].abs()),
																					 new IntValue (denominator));
			sb.append (t[0].toString());
			sb.append (" ");
			fraction.appendTo (sb, 120);
		}
	}

	public IntValue getWholePart () {
		if (whole != null) {
			return whole;
		} else if (numerator.abs().compareTo(denominator) < 0 ||
				denominator.signum() == 0)
			return IntValue.ZERO;
		else {
			// Truncated quotient, so -7/3 gives -2, not -3.
			BigInteger t[] = numerator.divideAndRemainder(denominator);
			return new IntValue (t[0]);
		}
	}

	public boolean isMixed () {
		return whole != null ||
		(denominator.signum() != 0 &&
		 numerator.abs().compareTo(denominator.abs()) >= 0);
	}

}
