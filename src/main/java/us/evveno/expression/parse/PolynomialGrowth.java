/*
 * Models a growth rate as a `Term` factor paired with a real power, for use by limit code. Its
 * sign comes from the factor and its ordering from the power. Arithmetic combines the factors and
 * powers of two `PolynomialGrowth` values. Each operation returns null when the other growth is of
 * another kind or when the result would cancel to zero.
 */
package us.evveno.expression.parse;

import us.evveno.expr.EvalException;
import us.evveno.function.Expr;
import us.evveno.function.PowerNode;
import us.evveno.algebra.poly.Polynomials;
import us.evveno.algebra.poly.Term;
import us.evveno.algebra.poly.TermBuilder;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.a.number.Rational;

public class PolynomialGrowth extends Growth {
    /**
     * Coefficient of the growth; it alone decides `sign()`.
     */
    protected Term factor;
    /**
     * Rate of growth; it alone decides `compareTo`, and it is combined additively under
     * multiplication.
     */
    protected RealValue power;

    public PolynomialGrowth(Term factor, RealValue power) {
        this.factor = factor;
        this.power = power;
    }

    @Override
    public int sign() {
        return factor.sign();
    }

    /**
     * Only powers are compared, so factors 3 and 5 with power 2 compare equal. Any growth of
     * another kind compares as 0.
     */
    @Override
    public int compareTo(Growth other) throws EvalException {
        int comp;
        if (other instanceof PolynomialGrowth) {
            PolynomialGrowth pg = (PolynomialGrowth) other;
            comp = power.compareReal(pg.power);
        } else {
            comp = 0;
        }
        return comp;
    }

    /**
     * Returns null for a growth of another kind, so callers must handle the missing ratio.
     */
    @Override
    public Term toLimitBase(Growth other) {
        Term result;
        if (other instanceof PolynomialGrowth) {
            PolynomialGrowth pg = (PolynomialGrowth) other;
            // ratio of the two factors
            result = factor.multiply(pg.factor.reciprocal());
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public Growth negate() {
        return new PolynomialGrowth(factor.negated(), power);
    }

    /**
     * Only like powers combine, and the factors are added. Factor 2 plus factor −2 at power 3 sums
     * to zero and gives null, as do unequal powers.
     */
    @Override
    public Growth add(Growth other) {
        PolynomialGrowth pg;
        if (other instanceof PolynomialGrowth) {
            pg = (PolynomialGrowth) other;
            if (power.isSimilar((NumericValue) pg.power)) {
                Term sum = factor.add(pg.factor);
                if (!NumberConversions.isZero(sum)) {
                    return new PolynomialGrowth(sum, power);
                }
            }
        }
        return null;
    }

    /**
     * Mirrors `add`: equal factors at equal powers cancel and yield null.
     */
    @Override
    public Growth subtract(Growth other) {
        PolynomialGrowth pg;
        if (other instanceof PolynomialGrowth) {
            pg = (PolynomialGrowth) other;
            if (power.isSimilar((NumericValue) pg.power)) {
                Term res = factor.subtract(pg.factor);
                if (!NumberConversions.isZero(res)) {
                    return new PolynomialGrowth(res, power);
                }
            }
        }
        return null;
    }

    /**
     * Inverts the factor and negates the power, so power 2 becomes −2.
     */
    @Override
    public Growth reciprocal() {
        Term fact = factor.reciprocal();
        RealValue pow = power.negate();
        return new PolynomialGrowth(fact, pow);
    }

    /**
     * Factors multiply and powers add. Powers 2 and −2 sum to 0, which returns null instead of a
     * growth with power zero.
     */
    @Override
    public Growth multiply(Growth other) {
        PolynomialGrowth GP;
        RealValue pow;
        Term fact;
        if (other instanceof PolynomialGrowth) {
            GP = (PolynomialGrowth) other;
            fact = factor.multiply(GP.factor);
            pow = power.add(GP.power);
            if (!NumberConversions.isZero((Expr) pow)) {
                return new PolynomialGrowth(fact, pow);
            }
        }
        return null;
    }

    /**
     * Powers subtract, so dividing power 3 by power 3 gives 0 and therefore null.
     */
    @Override
    public Growth divide(Growth other) {
        PolynomialGrowth GP;
        RealValue pow;
        Term fact;
        if (other instanceof PolynomialGrowth) {
            GP = (PolynomialGrowth) other;
            fact = factor.multiply(GP.factor.reciprocal());
            pow = power.subtract(GP.power);
            if (!NumberConversions.isZero((Expr) pow)) {
                return new PolynomialGrowth(fact, pow);
            }
        }
        return null;
    }

    /**
     * Scales only the factor by the number; the power is left untouched.
     */
    @Override
    public Growth withValue(NumericValue number) {
        return new PolynomialGrowth(factor.multiplyScalar(number), this.power);
    }

    /**
     * Raises the growth to a real number. Non-real input returns null. The power is multiplied in
     * every real branch, so power 3 scaled by 2 gives 6 and power 2 scaled by 1/2 gives 1.
     */
    @Override
    public Growth scale(NumericValue number) {
        PolynomialGrowth result;
        if (number instanceof RealValue) {
            RealValue real = (RealValue) number;
            Term fact;
            if (real instanceof IntValue) {
                IntValue integer = (IntValue) real;
                // Integer exponents use exact `BigInteger` powering of the factor.
                fact = Polynomials.powerFactor(factor, integer.bigIntegerValue());
            } else if (real instanceof Rational) {
                Rational rational = (Rational) real;
                // For a rational, the factor is raised to the numerator, then combined with the
                // denominator through TermBuilder.ofPower and simplified back into a factor.
                Term arg = Polynomials.powerFactor(factor, rational.getNumerator());
                fact = Polynomials.toFactor(TermBuilder.ofPower(rational.getDenominator().intValue(), arg).simplify());
            } else {
                // Other reals lose the symbolic form: the factor is evaluated and raised
                // numerically through `powOp`, and the result becomes a constant term.
                fact = TermBuilder.constant(PowerNode.powOp.combine(factor.evaluate(), real));
            }
            RealValue pow = power.multiply(real);
            result = new PolynomialGrowth(fact, pow);
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public String toString() {
        return "PolynomialGrowth [factor=" + factor + ", power=" + power + "]";
    }
}
