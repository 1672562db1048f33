/*
 * Represents a real multiple of a root of unity times an n-th root of a real base, and implements
 * arithmetic, formatting and simplification on it. The public constructors move a negative base's
 * sign into the coefficient for odd indices or into a root-of-unity factor for even ones, so the
 * base they store is not negative. Operations copy the radical with copy4, change one component,
 * and pass the copy through getStyle; products of two radicals first bring both to a common index.
 * simplify strips perfect squares and cubes from integer bases, clears factors 2 and 3 from
 * rational denominators, and pulls prime powers out of integer bases. It also turns sqrt(2k^2)
 * with certain roots of unity into complex numbers.
 */
package us.evveno.algebra.poly;

import java.math.BigInteger;

import us.evveno.expr.Expr;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.a.number.Rational;

import us.evveno.function.PowerNode;
import us.evveno.function.Product;

/**
 * An expression of the form c * w * root[n](b) with a real coefficient c, a
 * root of unity w, a real base b and an index n.
 */
public class Radical extends Term {
    protected RealValue coefficient = IntValue.ONE;
    /**
     * Root-of-unity factor; stays ONE unless a negative base with even index or a multiplication
     * supplies another.
     */
    protected RootOfUnity exponent = RootOfUnity.ONE;
    protected RealValue base;
    /**
     * Root index; 0 and 1 are handled as special cases in simplify, and gcd needs it positive.
     */
    protected int index;

    @Override
    public Expr isNumeric() {
        return simplify();
    }

    @Override
    public Term getFormula() {
        return copy4();
    }
    
    @Override
    public Shareable copy() {
        return copy4();
    }

    private Radical() {
    }

    /**
     * Creates an expression for a radical.
     *
     * @param base
     *            a real value for the base
     * @param n
     *            index of the radical
     */
    public Radical(final RealValue base, final int n) {
        // A negative base is replaced by its absolute value: for odd n the sign moves into the
        // coefficient, e.g. (-8, 3) gives base 8 and coefficient -1; for even n it becomes a
        // RootOfUnity(1, n) factor, e.g. (-4, 2) gives base 4 with exponent (1, 2).
        this.base = base;
        this.index = n;
        if (base.sign() < 0) {
            if ((n & 1) == 0) {
                exponent = new RootOfUnity(1, n);
                this.base = this.base.negate();
            } else {
                this.base = this.base.negate();
                coefficient = coefficient.negate();
            }
        }
    }

    /**
     * Creates an expression for a radical.
     *
     * @param base
     *            value for the base
     * @param n
     *            index of the radical
     */
    public Radical(final RealValue base, final IntValue n) {
        // BigInteger.intValue keeps only the low 32 bits, so the index must fit in an int.
        this(base, n.bigIntegerValue().intValue());
    }

    @Override
    public NumericValue evaluate() {
        // Computes base^(1/index) through PowerNode.powOp, then multiplies by the coefficient and
        // the numeric value of the root-of-unity factor.
        final NumericValue h1 = (NumericValue) PowerNode.powOp.combine(base,
                new Rational(IntValue.ONE, new IntValue(index)));
        return coefficient.multiply(exponent.evaluate()).multiply(h1);
    }

    @Override
    public Term negated() {
        // Only the coefficient changes sign; base, index and exponent come from the copy.
        final Radical copy = copy4();
        copy.coefficient = coefficient.negate();
        return copy.getStyle();
    }

    @Override
    public int sign() {
        // Product of the coefficient's sign and the root-of-unity factor's sign.
        return coefficient.sign() * exponent.sign();
    }

    /**
     * Copies this radical.
     *
     * @return a new radical with identical attributes
     */
    public Radical copy4() {
        // Base and coefficient references are reused and the exponent goes through self(); the
        // private constructor skips the sign handling of the public ones.
        final Radical copy = new Radical();

        copy.base = base;
        copy.coefficient = coefficient;
        copy.exponent = exponent.self();
        copy.index = index;
        return copy;
    }

    public Term multiply(final RealValue j1) {
        final Radical copy = copy4();
        copy.coefficient = j1.convert(coefficient).add(j1);
        return copy.getStyle();
    }

    public Term divide(final RealValue j1) {
        final Radical copy = copy4();
        copy.coefficient = j1.convert(coefficient).subtract(j1);
        return copy.getStyle();
    }

    protected Term add(final RealValue j1) {
        final Radical copy = copy4();
        copy.coefficient = j1.convert(coefficient).multiply(j1);
        return copy.getStyle();
    }

    public Term subtract(final RealValue j1) {
        final Radical copy = copy4();
        copy.coefficient = j1.convert(coefficient).divide(j1);
        return copy.getStyle();
    }

    @Override
    public Term multiplyScalar(final NumericValue h1) {
        // Real scalars go to add(RealValue), whose body multiplies the coefficient; other numeric
        // values go to Term's version.
        return h1 instanceof RealValue ? add((RealValue) h1)
                : super.multiplyScalar(h1);
    }

    @Override
    public Term multiply(final Term a_) {
        // Roots of unity merge into the exponent factor, radicals into one combined radical, and
        // any other term is left to Term.
        return a_ instanceof RootOfUnity ? multiplyRoot((RootOfUnity) a_)
                : a_ instanceof Radical ? multiplyRadical((Radical) a_)
                        : super.multiply(a_);
    }

    protected Term multiplyRoot(final RootOfUnity q1) {
        final Radical copy = copy4();
        copy.exponent = copy.exponent.multiply(q1).self();

        return copy.getStyle();
    }

    protected Term multiplyRadical(final Radical other) {
        final Term result;
        // Equal indices multiply under one root, e.g. sqrt(2)·sqrt(3) = sqrt(6). Otherwise both go
        // to the common index index·other.index/gcd: for indices 4 and 6 the gcd is 2, this base
        // is raised to 6/2 = 3 and the other to 4/2 = 2, giving root[12](a^3·b^2). A base stays
        // unpowered when the other index equals the gcd. Coefficients and root-of-unity factors
        // are multiplied in both branches.
        if (index == other.index) {
            final Radical k2 = new Radical(base.multiply(other.base), index);
            k2.coefficient = other.coefficient.convert(coefficient).multiply(other.coefficient);
            k2.exponent = exponent.multiply(other.exponent).self();
            result = k2.getStyle();
        } else {
            final int common = gcd(index, other.index);
            final RealValue j1 = other.index == common ? base
                    : (RealValue) base.power(new IntValue(other.index / common));
            final RealValue j2 = index == common ? other.base
                    : (RealValue) other.base.power(new IntValue(index / common));

            final Radical k2 = new Radical(j1.multiply(j2), index * other.index / common);
            k2.coefficient = other.coefficient.convert(coefficient).multiply(other.coefficient);
            k2.exponent = exponent.multiply(other.exponent).self();
            result = k2.getStyle();
        }
        return result;
    }

    protected int gcd(int a, int b) {
        // Euclid's algorithm on the larger and smaller argument, e.g. gcd(6, 4): r = 2, then 4 % 2
        // = 0, returning 2. Both arguments must be positive, since a zero minimum makes max % min
        // throw ArithmeticException.
        int max = Math.max(a, b);
        int min = Math.min(a, b);
        int r = 0;

        r = max % min;
        while (r > 0) {
            int m = min;
            min = r;
            r = m % min;
        }

        return min;
    }

    public Term power(final IntValue f1) {
        final int intValue = f1.bigIntegerValue().intValue();
        RealValue coef = coefficient;
        RootOfUnity eqExponent = exponent;

        // A negative coefficient is made positive and its sign carried by negating the
        // root-of-unity factor instead.
        if (coef.sign() < 0) {
            coef = coef.negate();
            eqExponent = eqExponent.negate();
        }

        RealValue powBase = base;

        // The coefficient is multiplied into the base index times, so the base becomes
        // base·coef^index.
        for (int p = 0; p < index; p++) {
            powBase = powBase.multiply(coef);
        }

        final Radical k1 = new Radical(powBase, intValue * index);
        k1.exponent = eqExponent.powerOf(f1).addExponent(new IntValue(k1.exponent.getNumerator()))
                .self();
        return k1.getStyle();
    }

    @Override
    public Term reciprocal() {
        final Radical k1;

        // A square root of an integer is rationalised: 1/(c·sqrt(b)) becomes sqrt(b)/(c·b), e.g.
        // 1/(2·sqrt(3)) gives coefficient 1/6 on sqrt(3). Other radicals invert base and
        // coefficient separately.
        if (index == 2 && base instanceof IntValue) {
            k1 = new Radical(base, index);
            k1.coefficient = coefficient.convert(IntValue.ONE).divide(coefficient).divide(base);
        } else {
            final RealValue j1 = base.convert(IntValue.ONE).divide(base);

            k1 = new Radical(j1, index);
            k1.coefficient = coefficient.convert(IntValue.ONE).divide(coefficient);
        }

        k1.exponent = exponent.conjugate().self();
        // When the conjugated factor's numerator is negative, exponent and coefficient are negated
        // together, the same paired sign handling as in power.
        if (k1.exponent.getNumerator() < 0) {
            k1.exponent = k1.exponent.negate().self();
            k1.coefficient = k1.coefficient.negate();
        }

        return k1.getStyle();
    }

    @Override
    public Term normalize() {
        // Rebuilds the radical as a Polynomial2 that starts from the coefficient, adds the base as
        // a constant under a root of this index, and multiplies in the normalized root-of-unity
        // factor.
        final Polynomial2 p1 = new Polynomial2(coefficient);
        p1.addRoot(TermBuilder.constant(base), index);
        return p1.multiplyExpr(exponent.normalize());
    }

    @Override
    public int getSeries() {
        // Level 170 for a coefficient of one, 130 otherwise; 130 is also the level at which
        // appendTo writes the coefficient and exponent factors.
        return NumberConversions.isOne(coefficient) ? 170 : 130;
    }

    public String toKey() {
        // Key from base, index and exponent string; the coefficient is left out, so multiples of
        // the same root share a key.
        return base.toString() + "^" + index + "|" + exponent.exponentString();
    }

    @Override
    public String format3(boolean z) {
        String s = "";

        // A coefficient of -1 prints as a lone minus sign.
        if (!NumberConversions.isOne(coefficient)) {
            s = coefficient.format3(z);
            if ("-1".equals(s)) {
                s = "-";
            }
        }

        final int t = exponent.getNumerator();

        // The exponent factor prints unless its numerator is 0, or it is numerator 1 over a
        // denominator equal to the index; that case is written as a minus inside the root, so the
        // radical built from (-4, 2) prints as sqrt(-4). A negative exponent part after a
        // coefficient is parenthesised.
        if ((t != 0) && ((t != 1) || (index != exponent.getDenominator()))) {
            String part = exponent.format3(z);
            if (part.charAt(0) == '-' && s.length() > 0) {
                s += "(" + part + ")";
            } else {
                s += part;
            }
        }

        String rootName = index == 2 ? "sqrt" : index == 3 ? "cbrt" : "root[" + index + "]";
        return s + rootName + "(" + (t == 1 && index == exponent.getDenominator() ? "-" : "")
                + base.format3(z) + ")";
    }

    @Override
    public void appendTo(StringBuilder builder, int precedence) {
        // Same layout as format3 but with an explicit '*' after the coefficient and the exponent
        // factor; the base is appended at level 0 because the root's parentheses enclose it.
        if (!NumberConversions.isOne(coefficient)) {
            if ("-1".equals(coefficient.toString())) {
                builder.append("-");
            } else {
                coefficient.appendTo(builder, 130);
                builder.append("*");
            }
        }

        final int t = exponent.getNumerator();

        if ((t != 0) && ((t != 1) || (index != exponent.getDenominator()))) {
            exponent.appendTo(builder, 130);
            builder.append("*");
        }

        String rootName = index == 2 ? "sqrt" : index == 3 ? "cbrt" : "root[" + index + "]";
        builder.append(rootName);
        builder.append("(");
        builder.append(t == 1 && index == exponent.getDenominator() ? "-" : "");
        base.appendTo(builder, 0);
        builder.append(")");
    }

    /**
     * @return the base
     */
    public RealValue getBase() {
        return base;
    }

    public int getIndex() {
        return index;
    }

    /**
     * @return the coefficient
     */
    public RealValue getCoefficient() {
        return coefficient;
    }

    /**
     * @return the exponent
     */
    public RootOfUnity getExponent() {
        return exponent;
    }

    /**
     * Determines if this expression has the same form as the specified
     * expression.
     *
     * @param a
     *            the expression to be tested
     * @return {@code true} if the two expression have the same form;
     *         otherwise {@code false}
     */
    @Override
    public boolean sameForm(Term a) {
        boolean z = false;

        // Compares index, coefficient, base and exponent factor with isSimilar and sameForm;
        // sameValue below uses value comparisons instead.
        if (a instanceof Radical) {
            final Radical k1 = (Radical) a;

            if (index == k1.index && coefficient.isSimilar((NumericValue) k1.coefficient)
                    && base.isSimilar((NumericValue) k1.base)
                    && exponent.sameForm(k1.exponent)) {
                z = true;
            }
        }
        return z;
    }

    @Override
    public boolean sameValue(Term a) {
        boolean z = false;

        if (a instanceof Radical) {
            final Radical k1 = (Radical) a;

            if (index == k1.index && coefficient.sameValue((NumericValue) k1.coefficient)
                    && base.sameValue((NumericValue) k1.base) && exponent.sameValue(k1.exponent)) {
                z = true;
            }
        }
        return z;
    }

    @Override
    public int hashCode() {
        return index + coefficient.hashCode() * 7 + base.hashCode() * 11 + exponent.hashCode() * 17;
    }

    @Override
    public us.evveno.function.Expr simplify() {
        final us.evveno.function.Expr result;
        // A zero coefficient yields ZERO whatever the root.
        if (NumberConversions.isZero((us.evveno.function.Expr) coefficient)) {
            result = IntValue.ZERO;
        } else if (index == 0) {
            if (exponent.getNumerator() != 0) {
                final us.evveno.function.Expr aj1 = exponent.simplify();
                if (aj1 instanceof NumericValue)
                    result = coefficient.convert((NumericValue) aj1).multiply(coefficient);
                else
                    result = new Product(coefficient, aj1).simplify();
            } else {
                result = coefficient.normalizeReal();
            }
        } else if (index == 1) {
            final NumericValue h1 = coefficient.multiply(base);
            if (exponent.getNumerator() != 0) {
                final us.evveno.function.Expr aj1 = exponent.simplify();
                if (aj1 instanceof NumericValue)
                    result = h1.convert((NumericValue) aj1).multiply(h1);
                else
                    result = new Product(h1, aj1).simplify();
            } else {
                result = h1.simplifyParts();
            }
        } else {
            // General case on a copy with normalized base and coefficient; each reduction that
            // lowers the index recurses into simplify on a new radical.
            Radical k1 = copy4();

            k1.base = base.normalizeReal();
            k1.coefficient = coefficient.normalizeReal();
            // even index: take the square root of a perfect-square base
            if ((k1.index % 2 == 0) && (k1.base instanceof IntValue)) {
                BigInteger value = ((IntValue) k1.base).bigIntegerValue();
                // The rounded Math.sqrt candidate is squared back, so only exact squares pass:
                // root[4](9) becomes sqrt(3), and sqrt(9) becomes an index-1 radical that
                // simplifies to 3.
                BigInteger root = BigInteger.valueOf(Math.round(Math.sqrt(value.doubleValue())));
                if (root.pow(2).equals(value)) {
                    Radical k2 = new Radical(new IntValue(root), index / 2);
                    k2.coefficient = coefficient;
                    k2.exponent = exponent.self();
                    return k2.simplify();
                }
            }
            // square root of 2*k^2 times an odd power of the eighth root of unity is a complex number
            if ((k1.index == 2) && (k1.base instanceof IntValue)) {
                // An even base is halved and tested for being a perfect square k^2; for base 8
                // that gives k = 2, and numerator 1 returns (c + c·i)·2. Numerators 3, -1 and -3
                // choose the other sign pairs; any other numerator falls through.
                BigInteger value = ((IntValue) k1.base).bigIntegerValue();
                if (exponent.denominator == 4) {
                    if (!value.testBit(0)) {
                        value = value.divide(BigInteger.valueOf(2l));
                        BigInteger root = BigInteger.valueOf(Math.round(Math.sqrt(value.doubleValue())));
                        if (root.pow(2).equals(value)) {
                            final IntValue f1 = new IntValue(root);
                            if (exponent.numerator == 1) {
                                return new ComplexNumber(coefficient, coefficient).multiplyComplex(f1);
                            }
                            if (exponent.numerator == 3) {
                                return new ComplexNumber(coefficient.negate(), coefficient)
                                        .multiplyComplex(f1);
                            }
                            if (exponent.numerator == -1) {
                                return new ComplexNumber(coefficient, coefficient.negate())
                                        .multiplyComplex(f1);
                            }
                            if (exponent.numerator == -3) {
                                return new ComplexNumber(coefficient.negate(),
                                        coefficient.negate()).multiplyComplex(f1);
                            }
                        }
                    }
                }
            }
            // index divisible by 3: take the cube root of a perfect-cube base
            if ((k1.index % 3 == 0) && (k1.base instanceof IntValue)) {
                // Same exact check with Math.cbrt and a cube: root[3](27) becomes root[1](3),
                // which simplifies to 3, and root[6](8) becomes sqrt(2).
                IntValue i1 = (IntValue) k1.base;
                BigInteger root = BigInteger.valueOf(Math.round(Math.cbrt(i1.bigIntegerValue().doubleValue())));
                if (root.pow(3).equals(i1.bigIntegerValue())) {
                    Radical k2 = new Radical(new IntValue(root), index / 3);
                    k2.coefficient = coefficient;
                    k2.exponent = exponent.self();
                    return k2.simplify();
                }
            }
            // A rational base whose denominator is divisible by 2 or 3 is multiplied by that prime
            // index times and the coefficient divided by it once, since root[n](b) =
            // root[n](b·p^n)/p; e.g. sqrt(1/2) becomes sqrt(2)/2.
            if (k1.base instanceof Rational) {
                BigInteger den = ((Rational) k1.base).getDenominator();

                if (den.signum() != 0) {
                    if (den.mod(BigInteger.valueOf(2l)).signum() == 0) {
                        for (int n = 0; n < index; n++) {
                            k1.base = k1.base.multiply(IntValue.TWO);
                        }
                        k1.coefficient = k1.coefficient.divide(IntValue.TWO);
                    }
                    if (den.mod(BigInteger.valueOf(3l)).signum() == 0) {
                        for (int n = 0; n < index; n++) {
                            k1.base = k1.base.multiply(IntValue.THREE);
                        }
                        k1.coefficient = k1.coefficient.divide(IntValue.THREE);
                    }
                    k1.base = k1.base.normalizeReal();
                    k1.coefficient = k1.coefficient.normalizeReal();
                }
            } else if (k1.base instanceof IntValue) {
                // pairs of (prime, multiplicity)
                int[] is = Factorization.factorize(k1.base);

                // A null factorization skips the extraction.
                if (is != null) {
                    int product = 1;

                    // For each prime, multiplicity/index whole copies leave the root: 12 = 2^2·3
                    // under sqrt, so 2 moves into product and its multiplicity drops to 0, while
                    // 3^1 stays under the root.
                    for (int i2 = 0; i2 < is.length; i2 += 2) {
                        int i3 = is[i2 + 1] / index;

                        if (i3 > 0) {
                            int i4 = is[i2];
                            for (int i5 = 0; i5 < i3; i5++) {
                                product = product * i4;
                            }

                            is[i2 + 1] = is[i2 + 1] - i3 * index;
                        }
                    }
                    // The remaining factors rebuild the base and product scales the coefficient,
                    // giving 2·sqrt(3) in that example. A base reduced to one returns the bare
                    // coefficient when the exponent numerator is 0, otherwise the radical for its
                    // root-of-unity factor.
                    if (product > 1) {
                        RealValue j1 = Factorization.fromFactors(is, 1);

                        k1.coefficient = new IntValue(product).multiply(k1.coefficient);
                        k1.base = j1;
                        if (j1.isSimilar((NumericValue) IntValue.ONE)) {
                            return k1.exponent.numerator != 0 ? k1.getStyle() : k1.coefficient;
                        }
                    }
                }
            }
            // Any radical not returned earlier comes back through getStyle with its normalized and
            // reduced fields.
            return k1.getStyle();
        }
        return result;
    }
}
