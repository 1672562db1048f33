/*
 * Maps angles to an index counting 15-degree steps and returns exact Term values for sine, cosine,
 * tangent and cotangent at that index. angleIndex dispatches on the expression's type to
 * degreeIndex (numbers and degree Quantities) or exactIndex (π-multiple Terms) and yields 0..23 or
 * -1. A caller must drop -1, since the lookups throw LimitException for it. Each lookup stores
 * indexes 0..6 and folds 7..24 back onto them by symmetry, while radianIndex works separately in
 * quarter turns for limit evaluation.
 */
package us.evveno.a.trig;

import java.math.BigInteger;
import java.util.SortedMap;

import us.evveno.algebra.poly.Polynomial2;
import us.evveno.algebra.poly.Term;
import us.evveno.algebra.poly.TermBuilder;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.LimitException;
import us.evveno.function.ConstantFunction;
import us.evveno.function.Expr;
import us.evveno.function.PiConstant;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.Rational;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.units.AngleMeasure;
import us.evveno.units.Measure;
import us.evveno.units.Quantity;

/**
 * Exact trigonometric values at multiples of 15 degrees, indexed 0..24.
 */
public class TrigTable {

    public static final Term ZERO = Term.ZERO;
    public static final Term ONE = Term.ONE;
    /**
     * ZERO_ALT, SQRT_TWO_OVER_TWO_ALT, TAN_45 and COT_45 refer to the same Term objects as other
     * constants here, so the lookups return shared instances.
     */
    public static final Term ZERO_ALT = Term.ZERO;
    /**
     * NaN constant stored for the poles: tangent index 6 and cotangent index 0.
     */
    public static final Term UNDEFINED = TermBuilder.constant(RealNumber.NAN);
    /**
     * sin 15° = (√6 − √2)/4 ≈ 0.2588 and sin 75° = (√6 + √2)/4 ≈ 0.9659. cosineExact reuses them
     * in swapped order because cos x = sin(90° − x).
     */
    public static final Term SIN_15 = new TermBuilder(2, new IntValue(6L)).subtract(Term.SQRT_TWO).divideScalar(new IntValue(4L)).build();
    public static final Term SIN_75 = new TermBuilder(2, new IntValue(6L)).add(Term.SQRT_TWO).divideScalar(new IntValue(4L)).build();
    /**
     * tan 15° = 2 − √3 ≈ 0.2679 and tan 75° = 2 + √3 ≈ 3.7321. cotangentExact reuses them swapped,
     * as cot x = tan(90° − x).
     */
    public static final Term TAN_15 = new TermBuilder(IntValue.TWO).subtract(Term.SQRT_THREE).build();
    public static final Term TAN_75 = new TermBuilder(IntValue.TWO).add(Term.SQRT_THREE).build();
    public static final Term ONE_HALF = TermBuilder.constant(new Rational(IntValue.ONE, IntValue.TWO));
    public static final Term SQRT_THREE_OVER_TWO = new TermBuilder(Term.SQRT_THREE).divideScalar(IntValue.TWO).build();
    public static final Term SQRT_THREE_OVER_THREE = new TermBuilder(Term.SQRT_THREE).divideScalar(IntValue.THREE).build();
    public static final Term SQRT_THREE = Term.SQRT_THREE;
    public static final Term SQRT_TWO_OVER_TWO = new TermBuilder(Term.SQRT_TWO).divideScalar(IntValue.TWO).build();
    public static final Term SQRT_TWO_OVER_TWO_ALT = SQRT_TWO_OVER_TWO;
    public static final Term TAN_45 = Term.ONE;
    public static final Term COT_45 = Term.ONE;

    /**
     * Index of the angle in multiples of 90 degrees (0..3), or -1. A real value that is no
     * Quantity is first read in the given angle mode, when there is one.
     */
    public static int radianIndex(NumericValue value, Measure angleMode) {
        // A Quantity skips the angle-mode conversion.
        if (angleMode != null && value instanceof RealValue && !(value instanceof Quantity)) {
            value = angleMode.toBase((RealValue) value);
        }
        final int result;
        final double d = NumberConversions.toDouble(value);
        // Zero is index 0 outright and needs no remainder test.
        if (d == 0.0) {
            result = 0;
        } else if (Double.isNaN(d) || Double.isInfinite(d)) {
            result = -1;
        } else {
            // Dividing the remainder by |d| + 1 makes the test absolute near zero and relative for
            // large d. Example: d = -π/2 leaves remainder -0.0 and im = -1, Java's % keeps that as
            // -1, and it is moved into range as 3.
            if (Math.abs(d % (0.5 * Math.PI)) / (Math.abs(d) + 1) < 1E-15) {
                final long im = Math.round(d / (0.5 * Math.PI));
                final int i = (int) (im % 4);
                if (i < 0) {
                    result = i + 4;
                } else {
                    result = i;
                }
            } else {
                result = -1;
            }
        }
        return result;
    }

    /** Index of the angle in multiples of 15 degrees (0..23), or -1. */
    public static int degreeIndex(NumericValue value) {
        final int result;
        if (value instanceof Quantity) {
            final Quantity q = (Quantity) value;
            if (q.getMeasure() == AngleMeasure.DEGREE) {
                final double d = q.doubleValue();
                long im = Math.round(d / 15);
                // Degrees must match exactly: 375 gives im = 25 and index 1, -30 gives im = -2 and
                // index 22, and 10 gives im = 1 with remainder -5, so -1.
                if (d - im * 15 == 0.0) {
                    final int i = (int) (im % 24);
                    if (i < 0) {
                        result = i + 24;
                    } else {
                        result = i;
                    }
                } else {
                    result = -1;
                }
                return result;
            }
        }
        // Any other value is read as a double and matched against multiples of π/12.
        final double d = NumberConversions.toDouble(value);
        if (d == 0.0) {
            result = 0;
        } else if (Double.isNaN(d) || Double.isInfinite(d)) {
            result = -1;
        } else {
            // The earlier zero test keeps this division by |d| defined. For d = Math.PI / 6 the
            // remainder is exactly 0 and im = 2 (30°).
            if (Math.abs(d % (Math.PI / 12)) / Math.abs(d) < 1E-15) {
                final long im = Math.round(d / (Math.PI / 12));
                final int i = (int) (im % 24);
                if (i < 0) {
                    result = i + 24;
                } else {
                    result = i;
                }
            } else {
                result = -1;
            }
        }
        return result;
    }

    public static int exactIndex(Term t) {
        if (t instanceof Polynomial2) {
            final Polynomial2 p = (Polynomial2) t;
            final SortedMap<ConstantFunction, Term> m = p.getPowers();
            // The exact path needs π to the first power and no root factors; the coefficient times
            // 12 is then the index. For example, 5/4 gives 15 (225°), and -1/3 gives -4, which
            // BigInteger.mod turns into 20.
            if (m.containsKey(PiConstant.instance)
                    && p.getRootPowers().size() == 0
                    && NumberConversions.isOne(m.get(PiConstant.instance))) {
                final NumericValue h = p.getCoeff().multiply(new IntValue(12L)).simplifyParts();
                if (h instanceof IntValue) {
                    final BigInteger i = ((IntValue) h).bigIntegerValue();
                    return i.mod(BigInteger.valueOf(24L)).intValue();
                }
            }
        }
        // Any other Term, including a π coefficient that is not a multiple of 1/12, is evaluated
        // and tested numerically.
        return degreeIndex(t.evaluate());
    }

    public static int angleIndex(Expr e) {
        final int result;
        if (e instanceof NumericValue) {
            result = degreeIndex((NumericValue) e);
        } else if (e instanceof Term) {
            result = exactIndex((Term) e);
        } else if (e instanceof PiConstant) {
            // π alone is 180°, index 12.
            result = 12;
        } else {
            int i = -1;
            try {
                i = degreeIndex(e.evaluateRelation(new CalcContext()));
            } catch (RuntimeException ex) {
                throw ex;
            } catch (Exception ex) {
                // not evaluable (an EvalException raised without a throws clause): no exact angle
            }
            result = i;
        }
        return result;
    }

    public static Term sineExact(int i) {
        switch (i) {
            case 0:
                return ZERO;
            case 1:
                return SIN_15;
            case 2:
                return ONE_HALF;
            case 3:
                return SQRT_TWO_OVER_TWO;
            case 4:
                return SQRT_THREE_OVER_TWO;
            case 5:
                return SIN_75;
            case 6:
                return ONE;
            default:
                // Indexes 7..12 mirror across 90° because sin(180° − x) = sin x; for example,
                // index 8 (120°) returns the entry for 4, √3/2.
                if (i > 6 && i <= 12) {
                    return sineExact(12 - i);
                } else if (i > 12 && i <= 18) {
                    // Indexes 13..24 return negated() of the entry at i - 12 or 24 - i.
                    return sineExact(i - 12).negated();
                } else if (i > 18 && i <= 24) {
                    return sineExact(24 - i).negated();
                } else {
                    // Indexes outside 0..24, including the -1 returned when no angle matches, end
                    // here.
                    throw new LimitException("Invalid value: " + i);
                }
        }
    }

    public static Term cosineExact(int i) {
        switch (i) {
            case 0:
                return ONE;
            case 1:
                return SIN_75;
            case 2:
                return SQRT_THREE_OVER_TWO;
            case 3:
                return SQRT_TWO_OVER_TWO_ALT;
            case 4:
                return ONE_HALF;
            case 5:
                return SIN_15;
            case 6:
                return ZERO;
            default:
                if (i > 6 && i <= 12) {
                    // Cosine changes sign between 7 and 18 and is even, so 19..24 read 24 − i
                    // unchanged; for example, index 16 (240°) gives -(1/2).
                    return cosineExact(12 - i).negated();
                } else if (i > 12 && i <= 18) {
                    return cosineExact(i - 12).negated();
                } else if (i > 18 && i <= 24) {
                    return cosineExact(24 - i);
                } else {
                    throw new LimitException("Invalid value: " + i);
                }
        }
    }

    public static Term tangentExact(int i) {
        switch (i) {
            case 0:
                return ZERO_ALT;
            case 1:
                return TAN_15;
            case 2:
                return SQRT_THREE_OVER_THREE;
            case 3:
                return TAN_45;
            case 4:
                return SQRT_THREE;
            case 5:
                return TAN_75;
            case 6:
                return UNDEFINED;
            default:
                if (i > 6 && i <= 12) {
                    // Tangent has period 180°, so 13..18 reuse i − 12 unchanged, while 7..12 and
                    // 19..24 negate the mirrored entry; for example, index 20 (300°) gives -√3.
                    return tangentExact(12 - i).negated();
                } else if (i > 12 && i <= 18) {
                    return tangentExact(i - 12);
                } else if (i > 18 && i <= 24) {
                    return tangentExact(24 - i).negated();
                } else {
                    throw new LimitException("Invalid value: " + i);
                }
        }
    }

    public static Term cotangentExact(int i) {
        switch (i) {
            case 0:
                return UNDEFINED;
            case 1:
                return TAN_75;
            case 2:
                return SQRT_THREE;
            case 3:
                return COT_45;
            case 4:
                return SQRT_THREE_OVER_THREE;
            case 5:
                return TAN_15;
            case 6:
                return ZERO_ALT;
            default:
                if (i > 6 && i <= 12) {
                    // Same folding as tangentExact; for example, index 8 (120°) gives -(√3/3).
                    return cotangentExact(12 - i).negated();
                } else if (i > 12 && i <= 18) {
                    return cotangentExact(i - 12);
                } else if (i > 18 && i <= 24) {
                    return cotangentExact(24 - i).negated();
                } else {
                    throw new LimitException("Invalid value: " + i);
                }
        }
    }
}
