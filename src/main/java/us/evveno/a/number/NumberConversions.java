package us.evveno.a.number;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.algebra.exprs.IntervalCollection;
import us.evveno.function.Expr;
import us.evveno.algebra.poly.Monomial;
import us.evveno.algebra.poly.Polynomial;
import us.evveno.algebra.poly.Term;
import us.evveno.units.AngleMeasure;
import us.evveno.units.Quantity;
import us.evveno.settings.Format;

public abstract class NumberConversions {
	public static boolean isZero (Expr expr) {
		boolean zero = true;
		if (expr instanceof IntValue) {
			zero = ((IntValue) expr).value.signum() == 0;
		} else if (expr instanceof Rational) {
			Rational f = (Rational) expr;
			// A zero denominator means 0/0, which is not counted as zero.
			zero = f.numerator.signum() == 0 && f.denominator.signum() != 0;
		} else if (expr instanceof DecimalValue) {
			zero = ((DecimalValue) expr).sign() == 0;
		} else if (expr instanceof RealNumber) {
			zero = ((RealNumber) expr).value == 0.0;
		} else if (expr instanceof ComplexNumber) {
			ComplexNumber n = (ComplexNumber) expr;
			zero = isZero(n.real) && isZero(n.imag);
		} else if (expr instanceof Term) {
			Term term = (Term) expr;
			zero = false;
			try {
				zero = isZero((Expr) term.evaluateRelation(new CalcContext ()));
			} catch (Exception e) {}
		} else if (expr instanceof Monomial) {
			zero = isZero (((Monomial) expr).getCoefficient());
		} else if (expr instanceof Polynomial) {
			int size = ((Polynomial) expr).termCount();
			// An empty polynomial keeps the initial true and counts as zero, while one with more
			// than one term counts as nonzero without checking its terms.
			if (size != 0) {
				zero = size == 1 ? 	isZero ((Expr) ((Polynomial) expr).getTerms().get(0)) : false;
			}
		} else {
			zero = false;
		}
		return zero;
	}

	public static boolean isOne (Expr expr) {
		boolean one = true;
		if (expr instanceof IntValue) {
			one = ((IntValue) expr).isSimilar(IntValue.ONE);
		} else if (expr instanceof Rational) {
			one = ((Rational) expr).normalizeReal().isSimilar(IntValue.ONE);
		} else if (expr instanceof DecimalValue) {
			one = ((DecimalValue) expr).normalizeReal().isSimilar(IntValue.ONE);
		} else if (expr instanceof RealNumber) {
			one = ((RealNumber) expr).value == 1.0;
		} else if (expr instanceof ComplexNumber) {
			ComplexNumber n = (ComplexNumber) expr;
			one = isOne(n.real) && isZero(n.imag);
		} else if (expr instanceof Term) {
			Term term = (Term) expr;
			one = false;
			try {
				Expr n = term.simplify ();
				if (n instanceof NumericValue) {
					one = isOne (n);
				}
			} catch (Exception e) {}
		} else if (expr instanceof Monomial) {
			Monomial m = (Monomial) expr;
			// Only a monomial with no variables can be one.
			if (m.variables().size() == 0) {
				one = isOne (m.getCoefficient());
			} else {
				one = false;
			}
		} else if (expr instanceof Polynomial) {
			int size = ((Polynomial) expr).termCount();
			if (size == 1) {
				one = isOne ((Expr) ((Polynomial) expr).getTerms().get(0));
			} else {
				one = false;
			}
		} else {
			one = false;
		}
		return one;
	}

	public static boolean isInteger (Expr expr) {
		boolean integer = true;
		if (expr instanceof IntValue) {
			// Nothing to do
		} else if (expr instanceof Rational) {
			RealValue n = ((Rational) expr).normalizeReal();
			integer = n instanceof IntValue;
		} else if (expr instanceof DecimalValue) {
			BigDecimal d = ((DecimalValue) expr).value;
			// Zero is tested on its own; otherwise 300.00 strips to 3E+2 (scale -2, an integer)
			// and 2.50 strips to 2.5 (scale 1, not an integer).
			integer = d.signum() == 0 || d.stripTrailingZeros().scale() <= 0;
		} else if (expr instanceof RealNumber) {
			double d = ((RealNumber) expr).value;
			// NaN and the infinities fail this test, since the cast gives 0 or Long.MAX_VALUE,
			// which does not compare equal.
			integer = d == (long) d;
		} else if (expr instanceof ComplexNumber) {
			ComplexNumber n = (ComplexNumber) expr;
			integer = isInteger(n.real) && isZero(n.imag);
		} else {
			integer = false;
		}
		return integer;
	}

  public static IntValue toInteger (Expr expr) 
	throws EvalException {
		IntValue n = null;
		if (expr instanceof IntValue) {
			n = (IntValue) expr;
		} else if (expr instanceof Rational) {
			RealValue r = ((Rational) expr).normalizeReal();
			if (r instanceof IntValue) n = (IntValue) r;
		} else if (expr instanceof DecimalValue) {
			BigDecimal d = ((DecimalValue) expr).value;
			// Truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
			n = new IntValue (d.toBigInteger());
		} else if (expr instanceof RealNumber) {
			// BigDecimal.valueOf throws NumberFormatException for NaN or infinite doubles.
			BigDecimal d = BigDecimal.valueOf(((RealNumber) expr).value);
			n = new IntValue (d.toBigInteger());
		} else if (expr instanceof ComplexNumber) {
			ComplexNumber nc = (ComplexNumber) expr;
			// A complex number converts only when its imaginary part is zero; otherwise n stays
			// null and EvalException follows.
			if (NumberConversions.isZero(nc.imag)) {
				return toInteger (nc.real);
			}
		}
		if (n == null) throw new EvalException ();
		return n;
	}

	public static double toDouble (NumericValue expr) {
		// NaN is the answer for null input, for a complex value with a nonzero imaginary part and
		// for an interval collection that does not hold exactly one element.
		double d = Double.NaN;
		if (expr instanceof IntValue) {
			d = ((IntValue) expr).value.doubleValue();
		} else if (expr instanceof Rational) {
			d = toDouble (toRealValue ((Rational) expr));
		} else if (expr instanceof DecimalValue) {
			d = ((DecimalValue) expr).value.doubleValue();
		} else if (expr instanceof Quantity) {
			d = toDouble (((Quantity) expr).getArgument());
		} else if (expr instanceof RealNumber) {
			d = ((RealNumber) expr).value;
		} else if (expr instanceof ComplexNumber) {
			ComplexNumber nc = (ComplexNumber) expr;
			if (NumberConversions.isZero(nc.getImaginary())) {
				d = toDouble (nc.getReal());
			}
		} else if (expr instanceof IntervalCollection) {
			IntervalCollection ic = (IntervalCollection) expr;
			if (ic.size() == 1) {
				d = toDouble (ic.getElements().iterator().next());
			}
		} else if (expr != null) {			
			throw new RuntimeException ("Unsupported number value: " + expr.getClass());
		}
		return d;
	}

	public static RealValue fromDouble (double d) {
		// BigDecimal can't hold NaN or infinities, so those stay doubles; other values take the
		// double's exact binary value rounded to the default context.
		return Double.isInfinite(d) || Double.isNaN(d) ? new RealNumber(d) : 
			new DecimalValue (new BigDecimal (d, DecimalValue.DEFAULT_CONTEXT), true);
	}

	protected static DecimalValue divideToDecimal (Rational f) {
		// toRealValue handles a zero denominator before it calls here.
		if (f.denominator.signum() == 0) return null;
		BigDecimal dividend = new BigDecimal (f.numerator),
		divisor = new BigDecimal (f.denominator);
		try {
			// Exact division succeeds only for a terminating expansion, such as 1/4 = 0.25; 1/3
			// throws.
			return new DecimalValue (dividend.divide(divisor));
		} catch (ArithmeticException e) {
			// non-terminating expansion: widen the precision by the divisor's size
			int p = dividend.precision();
			// For 1/3 both dividend and divisor have precision 1, so np = ceil(10/3) + 1 = 5; the
			// larger of np and the default context precision is used.
			int np = (int) Math.ceil(10.0 * divisor.precision() / 3.0) + p;
			if (np > DecimalValue.DEFAULT_CONTEXT.getPrecision()) {
				return new DecimalValue (dividend.divide(divisor, new MathContext (np)), true);
			} else {
				return new DecimalValue	(dividend.divide(divisor, DecimalValue.DEFAULT_CONTEXT), true);
			}
		}
	}

	public static RealValue toRealValue (Rational f) {
		if (f.denominator.signum() == 0) {
			int signum = f.numerator.signum();
			switch (signum) {
			case -1:	return new RealNumber (Double.NEGATIVE_INFINITY);
			case 0: 	return new RealNumber (Double.NaN);
			case 1: 	return new RealNumber (Double.POSITIVE_INFINITY);
			default:
				// Unreachable, because signum only returns -1, 0 or 1.
				throw new RuntimeException ("Unsupported signum: " + signum);
			}
		}
		return divideToDecimal (f);
	}

  public static Rational toRational (DecimalValue n) {
  	BigDecimal d = n.getDecimal();
  	// 1.25 gives 125/100, left unreduced here; a non-positive scale such as 1.2E+3 gives 1200/1.
  	return d.scale() <= 0 ? 
  			new Rational (d.toBigInteger(), BigInteger.ONE) : 
  				new Rational (d.unscaledValue(), BigInteger.TEN.pow(d.scale()));
  }

  public static RealValue simplifyDouble (RealNumber n) {
		double v = n.doubleValue();
		if (Double.isNaN(v) || Double.isInfinite(v)) return n;
		// BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1, unlike the
		// binary expansion that fromDouble keeps.
		return new DecimalValue (BigDecimal.valueOf (v));
  }
  
  public static NumericValue withPrecision (NumericValue n, Format format) {
		if (n instanceof Rational) {
			// An infinite or NaN result comes back as RealNumber and is returned without a format.
			RealValue value = toRealValue ((Rational) n);
			if (value instanceof DecimalValue) {
				((DecimalValue) value).setFormat(format);
				n = value;
			} else {
				n = value;
			}
		} else if (n instanceof IntValue) {
			// An integer keeps its exact form under the DECIMAL format; any other format turns it
			// into a decimal carrying that format.
			if (format != Format.DECIMAL) {
				n = new DecimalValue (((IntValue) n).value, format);
			}
		} else if (n instanceof DecimalValue) {
			DecimalValue d = (DecimalValue) n;
			n = new DecimalValue (d.getDecimal(), format, d.asVariable());
		} else if (n instanceof Quantity) {
			Quantity num = (Quantity) n;
			// Only radian quantities are converted, and the result drops the unit; other
			// quantities pass through unchanged.
			if (num.getMeasure() == AngleMeasure.RADIAN) {
				double val = num.doubleValue();
				if (!Double.isInfinite(val) && !Double.isNaN(val)) {
					n = new DecimalValue (BigDecimal.valueOf(val), format);
				}
			}
		} else if (n instanceof RealNumber) {
			double val = ((RealNumber) n).doubleValue();
			if (!Double.isInfinite(val) && !Double.isNaN(val)) {
				n = new DecimalValue (BigDecimal.valueOf(val), format);
			}
		} else if (n instanceof ComplexNumber) {
			ComplexNumber c = (ComplexNumber) n;
			// The casts need both parts to stay real after conversion.
			RealValue a = (RealValue) withPrecision (c.getReal(), format);
			RealValue b = (RealValue) withPrecision (c.getImaginary(), format);
			n = new ComplexNumber (a, b);
		}
		return n;
  }

	public static NumericValue roundTo (NumericValue n, UnaryOperator<BigDecimal> context) {
		if (n instanceof DecimalValue) {
			DecimalValue dv = (DecimalValue) n;
			BigDecimal dec = context.apply(dv.getDecimal());
			n = new DecimalValue (dec, dv.getFormat(), dv.asVariable());
		} else if (n instanceof RealNumber) {
			double val = ((RealNumber) n).doubleValue();
			if (Double.isInfinite(val) || Double.isNaN(val)) {
				return n;
			}
			// Rounding works on the shortest decimal text of the double, so 0.1 rounds as 0.1
			// rather than as its binary expansion.
			BigDecimal dec = context.apply(new BigDecimal (Double.toString(val)));
			return ((RealNumber) n).valueOf(dec.doubleValue());
		} else if (n instanceof PolarComplex) {
			PolarComplex c = (PolarComplex) n;
			RealValue a = (RealValue) roundTo (c.getModulus(), context);
			RealValue b = (RealValue) roundTo (c.getAngle(), context);
			n = new PolarComplex (a, b);
		} else if (n instanceof ComplexNumber) {
			ComplexNumber c = (ComplexNumber) n;
			RealValue a = (RealValue) roundTo (c.getReal(), context);
			RealValue b = (RealValue) roundTo (c.getImaginary(), context);
			n = new ComplexNumber (a, b);
		} else if (n instanceof IntervalCollection) {
			IntervalCollection c = (IntervalCollection) n;
			List<NumericValue> list = new ArrayList<NumericValue>();
			for (NumericValue v: c.getElements()) {
				list.add (roundTo (v, context));
			}
			// Types not listed, such as integers and rationals, are returned unchanged.
			n = (NumericValue) c.withIntervals (list);
		}
		return n;
	}

}
