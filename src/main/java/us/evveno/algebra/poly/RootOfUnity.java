/*
 * Represents a point on the unit circle by two ints; its value is e^(iπ·numerator/denominator),
 * which evaluate computes as i raised to 2·numerator/denominator. negate, conjugate, addExponent,
 * powerOf and multiply each build a new root and call reduce on that new object, so the original
 * is never changed. simplify turns common angles into exact numbers or sums with square roots, and
 * normalize wraps that result as a polynomial term. format and appendTo print 1, -1, i, -i or a
 * power of i.
 */
package us.evveno.algebra.poly;

import us.evveno.expr.Expr;
import us.evveno.expr.LimitException;

import us.evveno.function.PowerNode;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.Rational;
import us.evveno.a.number.RealValue;

public class RootOfUnity extends Term {

    public static final RootOfUnity ONE = new RootOfUnity(0, 1);
    public static final RootOfUnity I = new RootOfUnity(1, 2);

    protected int numerator;
    protected int denominator;

    @Override
    public Term getStyle() {
        return self();
    }

    @Override
    public Expr isNumeric() {
        return simplify();
    }

    @Override
    public Term getFormula() {
        return copyRoot();
    }

    @Override
    public Term negated() {
        return negate();
    }

    @Override
    public Term reciprocal() {
        // On the unit circle the reciprocal equals the conjugate, so negating the exponent is
        // enough.
        return conjugate();
    }

    /**
     * copy gives a new root with the same numbers, while share returns this very object.
     */
    @Override
    public Shareable copy() {
        return copyRoot();
    }

    @Override
    public Shareable share() {
        return self();
    }

    public RootOfUnity(int num, int den) {
        this.numerator = num;
        this.denominator = den;
    }

    @Override
    public NumericValue evaluate() {
        // The four quarter turns come back as exact constants; e.g. (1,2) gives ComplexNumber.I
        // and (-1,2) gives its negation.
        if (numerator == 0) {
            return IntValue.ONE;
        }
        if (numerator == denominator) {
            return IntValue.ONE.negate();
        }
        if (numerator * 2 == denominator) {
            return ComplexNumber.I;
        }
        if (numerator * 2 == -denominator) {
            return ComplexNumber.I.negate();
        }

        //fractional power
        RealValue pow = new Rational(numerator * 2, denominator).normalizeReal();
        // Any other angle becomes a power of i; e.g. (1,3) gives i^(2/3), which is e^(iπ/3).
        return (NumericValue) PowerNode.powOp.combine(ComplexNumber.I, pow);
    }

    // Brings the exponent into the range (-denominator, denominator]
    protected void reduce() {
        // Java's remainder keeps the numerator's sign, so both corrections are needed. Example:
        // (5,4) gives 5 % 8 = 5, above 4, so 5 - 8 = -3; (-7,4) gives -7, at or below -4, so -7 +
        // 8 = 1. The stated range holds when the denominator is positive.
        numerator %= (denominator * 2);

        if (numerator > denominator) {
            numerator -= (denominator * 2);
        } else if (numerator <= -denominator) {
            numerator += (denominator * 2);
        }
    }

    @Override
    public int sign() {
        // The result is -1 for any negative numerator and for a half turn, otherwise 1; e.g. (0,1)
        // gives 1, (1,1) gives -1, and (-1,2), the value -i, gives -1.
        int g = Math.abs(numerator % (denominator * 2));
        return g != denominator && numerator >= 0 ? 1 : -1;
    }

    public RootOfUnity negate() {
        // Adding the denominator turns the angle by π. Example: I (1,2) becomes (3,2), and reduce
        // turns 3 into 3 - 4 = -1, giving (-1,2), the value -i.
        RootOfUnity s = new RootOfUnity(denominator + numerator, denominator);
        s.reduce();
        return s.self();
    }

    public RootOfUnity conjugate() {
        // Mirrors the angle, e.g. (1,4) becomes (-1,4).
        RootOfUnity s = new RootOfUnity(-numerator, denominator);
        s.reduce();
        return s.self();
    }

    public RootOfUnity addExponent(IntValue i) {
        // Adds the integer to the numerator, turning the angle by that many steps of
        // π/denominator; e.g. (1,4) plus 2 gives (3,4).
        RootOfUnity s = new RootOfUnity(numerator + i.bigIntegerValue().intValue(), denominator);
        s.reduce();
        return s.self();
    }

    public RootOfUnity powerOf(IntValue i) {
        // Multiplying the denominator divides the angle, so the result raised to that integer
        // gives back this root: I (1,2) with 2 becomes (1,4), e^(iπ/4), whose square is i. An
        // argument of zero makes the denominator zero, and reduce then throws ArithmeticException
        // from the remainder.
        RootOfUnity s = new RootOfUnity(numerator, denominator * i.bigIntegerValue().intValue());
        s.reduce();
        return s.self();
    }

    @Override
    public Term multiply(Term term) {
        if (term instanceof RootOfUnity) {
            return multiply((RootOfUnity) term);
        }
        return super.multiply(term);
    }

    protected RootOfUnity multiply(RootOfUnity s) {
        RealValue pow = new Rational(numerator, denominator).add(new Rational(s.numerator, s.denominator));
        RootOfUnity r;
        if (pow instanceof Rational) {
            r = new RootOfUnity(((Rational) pow).getNumerator().intValue(), ((Rational) pow).getDenominator().intValue());
        } else if (pow instanceof IntValue) {
            r = new RootOfUnity(((IntValue) pow).bigIntegerValue().intValue(), 1);
        } else {
            throw new LimitException("Missing multiply case: " + pow.getClass());
        }
        r.reduce();
        return r.self();
    }

    @Override
    public Term normalize() {
        // A number becomes a constant Polynomial2. A result still of type RootOfUnity, an angle
        // simplify has no exact form for, is passed to addRoot on a new Polynomial2 together with
        // 1. Any other result, such as a SumExpression, is cast to Term directly.
        us.evveno.function.Expr expr = simplify();
        if (expr instanceof NumericValue) {
            return new Polynomial2((NumericValue) expr);
        } else if (expr instanceof RootOfUnity) {
            Polynomial2 p = new Polynomial2();
            p.addRoot((Term) expr, 1);
            return p;
        } else {
            return (Term) expr;
        }
    }

    // Exact value for the common angles, otherwise this root itself
    @Override
    public us.evveno.function.Expr simplify() {
        // The checks use the stored numbers as given, so an unreduced root such as (9,4), equal to
        // e^(iπ/4), matches none of them and is returned as itself.
        us.evveno.function.Expr x = this;
        if (numerator == 0) {
            x = IntValue.ONE;
        } else if (numerator == denominator) {
            x = IntValue.ONE.negate();
        } else if (numerator * 2 == denominator) {
            x = ComplexNumber.I;
        } else if (numerator * 2 == -denominator) {
            x = ComplexNumber.I.negate();
        } else if (((numerator * 4) % denominator) == 0) {
            //multiples of π/4:
            Radical I2 = new Radical(IntValue.TWO, 2);
            Rational _05 = new Rational(1, 2);

            // Even quarters within range already matched the checks above, so only ±1 and ±3
            // quarters are handled here; if none matches, x stays this, and the π/6 branch is not
            // tried.
            if (numerator * 4 == denominator) {
                //e^(iπ/4) = (√2 + i*√2)/2
                x = new SumExpression(I2, new Polynomial2(ComplexNumber.I).multiply(I2))
                        .multiplyScalar((NumericValue) _05);
            } else if (numerator * 4 == denominator * 3) {
                //e^(3iπ/4) = (-√2 + i*√2)/2
                x = new SumExpression(I2.negated(), new Polynomial2(ComplexNumber.I).multiply(I2))
                        .multiplyScalar((NumericValue) _05);
            } else if (numerator * 4 == -denominator) {
                //e^(-iπ/4) = (√2 - i*√2)/2
                x = new SumExpression(I2, new Polynomial2(ComplexNumber.I).multiply(I2).negated())
                        .multiplyScalar((NumericValue) _05);
            } else if (numerator * 4 == denominator * -3) {
                //e^(-3iπ/4) = (-√2 - i*√2)/2
                x = new SumExpression(I2.negated(), new Polynomial2(ComplexNumber.I).multiply(I2).negated())
                        .multiplyScalar((NumericValue) _05);
            }
        } else if (((numerator * 6) % denominator) == 0) {
            //multiples of π/6:
            Radical I3 = new Radical(IntValue.THREE, 2);
            Rational _05 = new Rational(1, 2);

            // Example: (1,3) fails the π/4 test since 4 % 3 = 1, passes here since 6 % 3 = 0, and
            // matches 6 = 3·2, the π/3 case.
            if (numerator * 6 == denominator) {
                //e^(iπ/6) = (√3 + i)/2
                x = new SumExpression(I3, new Polynomial2(ComplexNumber.I))
                        .multiplyScalar((NumericValue) _05);
            } else if (numerator * 6 == denominator * 2) {
                //e^(iπ/3) = (i*√3 + 1)/2
                x = new SumExpression(new Polynomial2(ComplexNumber.I).multiply(I3), new Polynomial2(IntValue.ONE))
                        .multiplyScalar((NumericValue) _05);
            } else if (numerator * 6 == denominator * 4) {
                //e^(2iπ/3) = (i*√3 - 1)/2
                x = new SumExpression(new Polynomial2(ComplexNumber.I).multiply(I3), new Polynomial2(IntValue.ONE.negate()))
                        .multiplyScalar((NumericValue) _05);
            } else if (numerator * 6 == denominator * 5) {
                //e^(5iπ/6) = (-√3 + i)/2
                x = new SumExpression(I3.negated(), new Polynomial2(ComplexNumber.I))
                        .multiplyScalar((NumericValue) _05);
            } else if (numerator * 6 == -denominator) {
                //e^(-iπ/6) = (√3 - i)/2
                x = new SumExpression(I3, new Polynomial2(ComplexNumber.I.negate()))
                        .multiplyScalar((NumericValue) _05);
            } else if (numerator * 6 == denominator * -2) {
                //e^(-iπ/3) = (1 - i*√3)/2
                x = new SumExpression(new Polynomial2(ComplexNumber.I.negate()).multiply(I3), new Polynomial2(IntValue.ONE))
                        .multiplyScalar((NumericValue) _05);
            } else if (numerator * 6 == denominator * -4) {
                //e^(-2iπ/3) = (-1 - i*√3)/2
                x = new SumExpression(new Polynomial2(ComplexNumber.I.negate()).multiply(I3), new Polynomial2(IntValue.ONE.negate()))
                        .multiplyScalar((NumericValue) _05);
            } else if (numerator * 6 == denominator * -5) {
                //e^(-5iπ/6) = (-√3 - i)/2
                x = new SumExpression(I3.negated(), new Polynomial2(ComplexNumber.I.negate()))
                        .multiplyScalar((NumericValue) _05);
            }
        }

        return x;
    }

    @Override
    public int getSeries() {
        return 180;
    }

    public String exponentString() {
        return "i^" + numerator + "/" + denominator;
    }

    @Override
    public String format(boolean simplify) {

        StringBuilder s = new StringBuilder();

        if (numerator == 0) {
            s.append("1");
        } else if (numerator == denominator) {
            s.append("-1");
        } else if (numerator * 2 == denominator) {
            s.append("i");
        } else if (numerator * 2 == -denominator) {
            s.append("-i");
        } else {
            // E.g. (1,3) prints i^(2/3); a whole-number power shows only for an unreduced root,
            // such as (3,2) printing i^3.
            RealValue pow = new Rational(numerator * 2, denominator).normalizeReal();
            s.append("i^");
            if (pow instanceof IntValue) {
                s.append(pow.format3(simplify));
            } else {
                s.append("(");
                s.append(pow.format3(simplify));
                s.append(")");
            }
        }

        return s.toString();
    }

    @Override
    public void appendTo(StringBuilder buf, int seriesIdx) {
        // Produces the same text as format; a whole-number exponent is appended with context 180,
        // the value getSeries returns, and a fractional one goes inside parentheses with context
        // 0.
        if (this.numerator == 0) {
            buf.append("1");
        } else if (this.numerator == this.denominator) {
            buf.append("-1");
        } else if (this.numerator * 2 == this.denominator) {
            buf.append("i");
        } else if (this.numerator * 2 == -this.denominator) {
            buf.append("-i");
        } else {
            RealValue pow = new Rational(this.numerator * 2, this.denominator).normalizeReal();
            buf.append("i^");
            if (pow instanceof IntValue) {
                pow.appendTo(buf, 180);
            } else {
                buf.append("(");
                pow.appendTo(buf, 0);
                buf.append(")");
            }
        }
    }

    public int getDenominator() {
        return denominator;
    }

    public int getNumerator() {
        return numerator;
    }

    public RootOfUnity copyRoot() {
        RootOfUnity r = new RootOfUnity(numerator, denominator);
        return r;
    }

    public RootOfUnity self() {
        return this;
    }

    @Override
    public boolean sameForm(Term term) {
        // The stored numbers are compared exactly, so (1,2) and (2,4) count as different even
        // though both are i; sameValue works the same way.
        return term instanceof RootOfUnity
                && denominator == ((RootOfUnity) term).denominator
                && numerator == ((RootOfUnity) term).numerator;
    }

    @Override
    public boolean sameValue(Term term) {
        return term instanceof RootOfUnity
                && denominator == ((RootOfUnity) term).denominator
                && numerator == ((RootOfUnity) term).numerator;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that sameForm and sameValue compare, so roots they match
        // get equal hashes.
        return denominator ^ numerator;
    }

}
