/*
 * Models a quotient of two polynomials and implements the algebra on it: arithmetic with sums,
 * polynomials, monomials and other fractions, substitution, differentiation by the quotient rule,
 * formatting and simplification. Mutating operations follow a copy-on-write protocol. depth counts
 * how often an instance has been handed out by retain, and copyIfShared returns a fresh copy once
 * depth is positive; the operation then rewrites that copy's fields and retains it. simplify is
 * the main reduction path. It turns numeric parts into numbers and divides by a numeric
 * denominator. When the denominator's variables all appear in the numerator, it splits off a
 * polynomial quotient; otherwise it reduces the pair with Polynomials.reduceFraction and records
 * success in the simplified flag.
 */
package us.evveno.algebra.poly;

import java.util.Set;

import lombok.SneakyThrows;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.function.AdditiveExpr;
import us.evveno.function.Expr;
import us.evveno.function.VariableRef;

public class Fraction2 implements Expr, Algebraic {
    /**
     * Set only on results built by simplify; once true, simplify returns this instance without
     * further work.
     */
    protected boolean simplified;
    /**
     * Share count raised by retain; any positive value makes copyIfShared return a copy instead of
     * this, so a retained instance is not rewritten in place by the helpers below.
     */
    protected int depth;
    protected Polynomial numerator;
    protected Polynomial denominator;

    @Override
    public Expr substitute2(SymbolRef aa1, us.evveno.expr.Expr k_) {
        return substituteExpr(aa1, k_);
    }

    @Override
    public us.evveno.expr.Expr substitute(SymbolRef aa1, us.evveno.expr.Expr k_) {
        return substituteExpr(aa1, k_);
    }

    @Override
    public Function evaluate(CalcContext d_) {
        return evaluateRelation(d_);
    }

    @Override
    public us.evveno.expr.Expr isNumeric() {
        return simplify();
    }

    @Override
    public Shareable copy() {
        return copy5();
    }

    @Override
    public Shareable share() {
        return retain();
    }

    /**
     * Builds a new, retained fraction with numerator and denominator swapped; divide multiplies by
     * the reduce of a Sum operand in the same way.
     */
    @Override
    public Algebraic<?> reduce() {
        return new Fraction2(denominator, numerator).retain();
    }

    /**
     * Delegates to reciprocal, which negates the numerator, so the result is -N/D with the
     * denominator untouched.
     */
    @Override
    public Algebraic negated() {
        return reciprocal();
    }

    /**
     * Stores the share2() results of both polynomials; a new instance starts with depth 0 and
     * simplified false.
     */
    public Fraction2(Polynomial p1, Polynomial p2) {
        numerator = p1.share2();
        denominator = p2.share2();
    }

    @Override
    public RealValue numericValue(SymbolRef aa1) {
        RealValue j1 = numerator.numericValue(aa1);
        RealValue j2 = denominator.numericValue(aa1);

        return j2.compareValue(j1) > 0 ? j1.convert(j2) : j2.convert(j1);
    }

    @Override
    public Algebraic add(Algebraic h1) {
        // Wraps this fraction in a one-term Sum and lets the sum combine the operand, so the
        // result comes from Sum's add and share; subtract works the same way.
        return (Algebraic) new Sum(this).add(h1).share();
    }

    @Override
    public Algebraic subtract(Algebraic h1) {
        return (Algebraic) new Sum(this).subtract(h1).share();
    }

    @Override
    public int degree() {
        // Reports the numerator's degree only; the denominator plays no part.
        return numerator.degree();
    }

    public Fraction2 reciprocal() {
        // Copy-on-write: works on a copy when this instance is retained, replaces the numerator by
        // its negation, and retains the result, which therefore leaves with depth 1.
        Fraction2 m1 = copyIfShared();

        m1.numerator = m1.numerator.negate().share2();
        return m1.retain();
    }

    public Polynomial getNumerator() {
        return numerator;
    }

    public Polynomial getDenominator() {
        return denominator;
    }

    @Override
    public Set<VariableRef> variables() {
        // The numerator's variable set is extended with the denominator's and returned as the
        // union, e.g. x/(y+1) yields {x, y}.
        Set<VariableRef> vars = numerator.variables();

        vars.addAll(denominator.variables());
        return vars;
    }

    public Fraction2 retain() {
        // After one call the next mutating operation works on a copy.
        depth++;

        return this;
    }

    public Fraction2 copyIfShared() {
        // Returns this while depth is 0, so the first mutation after construction happens in
        // place; depth must never be negative.
        Fraction2 m1 = this;

        assert m1.depth >= 0;

        return m1.depth > 0 ? copy5() : m1;
    }

    public Fraction2 copy5() {
        // New instance with the same polynomials, depth 0 and simplified false; the constructor
        // re-shares both polynomials.
        return new Fraction2(numerator, denominator);
    }

    @Override
    public Algebraic<?> substituteExpr(SymbolRef aa1, us.evveno.expr.Expr k_) {
        // Only polynomial-like replacements are substituted; any other expression returns this
        // unchanged. The replacement is converted once with Polynomials.asFraction, substituted
        // into both parts, and the two results divided, e.g. x replaced by 2 in x/(x+1) divides 2
        // by 3.
        Algebraic<?> h1 = this;
        if (Polynomials.isPolynomialLike(k_)) {
            Algebraic h2 = Polynomials.asFraction(k_);
            h1 = numerator.substituteExpr(aa1, h2).divide(denominator.substituteExpr(aa1, h2));
        }
        return h1;
    }

    @Override
    public Expr differentiate(SymbolRef aa1) {
        // Applies the quotient rule (N/D)' = (N'D - ND')/D^2, skipping work when a derivative is
        // zero: with D' = 0 the result is N'/D, or ZERO when N' is also zero; with only N' = 0 it
        // is -(N D')/D^2. For x/(x+1), N' = 1 and D' = 1 give ((x+1) - x)/(x+1)^2.
        Expr aj1 = numerator.differentiate(aa1);
        Expr aj2 = denominator.differentiate(aa1);
        Expr aj3;

        if (NumberConversions.isZero(aj2)) {
            aj3 = NumberConversions.isZero(aj1) ? IntValue.ZERO
                    : Polynomials.asFraction((us.evveno.expr.Expr) aj1).divide(denominator);
        } else {
            Polynomial i1 = denominator.multiplyPolynomial(denominator);
            Algebraic h1 = numerator.multiply(Polynomials.asFraction((us.evveno.expr.Expr) aj2));

            aj3 = NumberConversions.isZero(aj1) ? h1.negated().divide(i1)
                    : denominator.multiply(Polynomials.asFraction((us.evveno.expr.Expr) aj1)).subtract(h1).divide(i1);
        }
        return aj3;
    }

    @Override
    public LimitValue evaluateAt(LimitPoint d1) throws EvalException {
        // Delegates to an AdditiveExpr built from numerator and denominator; evaluateRelation does
        // the same.
        return new AdditiveExpr(numerator, denominator).evaluateAt(d1);
    }

    @Override
    public NumericValue evaluateRelation(CalcContext d_) {
        return new AdditiveExpr(numerator, denominator).evaluateRelation(d_);
    }

    @Override
    @SneakyThrows
    public Algebraic multiply(Algebraic h1) {
        // Dispatches on the operand's class, testing Sum first so a sum drives the product itself.
        // Any other Algebraic raises EvalException, which @SneakyThrows lets escape without a
        // throws clause.
        Algebraic h2;

        if (h1 instanceof Sum) {
            h2 = h1.multiply(this);
        } else if (h1 instanceof Fraction2) {
            h2 = multiplyFraction((Fraction2) h1);
        } else if (h1 instanceof Polynomial) {
            h2 = multiplyPolynomial((Polynomial) h1);
        } else if (h1 instanceof Monomial) {
            h2 = multiplyMonomial((Monomial) h1);
        } else {
            throw new EvalException("Incompatible class: " + h1.getClass());
        }
        return h2;
    }

    public Fraction2 multiplyMonomial(Monomial e1) {
        // Copy-on-write as in reciprocal; only the numerator is multiplied by the term.
        Fraction2 m1 = copyIfShared();

        m1.numerator = m1.numerator.multiplyByTerm(e1).share2();
        return m1.retain();
    }

    public Fraction2 multiplyPolynomial(Polynomial i1) {
        // Multiplies only the numerator; no cancellation against the denominator is tried here,
        // that is left to simplify.
        Fraction2 m1 = copyIfShared();

        m1.numerator = m1.numerator.multiplyPolynomial(i1).share2();
        return m1.retain();
    }

    public Fraction2 multiplyFraction(Fraction2 m1) {
        // Multiplies numerators together and denominators together without cancelling, e.g.
        // (x/y)·(y/x) gives xy over yx until simplify runs.
        Fraction2 m2 = copyIfShared();

        m2.numerator = m2.numerator.multiplyPolynomial(m1.numerator).share2();
        m2.denominator = m2.denominator.multiplyPolynomial(m1.denominator).share2();
        return m2.retain();
    }

    @Override
    @SneakyThrows
    public Algebraic divide(Algebraic h1) {
        // Mirrors multiply. A Sum divisor is handled by multiplying with its reduce(). Another
        // fraction is cross-multiplied, (N1/D1)/(N2/D2) = (N1·D2)/(D1·N2), into a new retained
        // fraction, so this instance is not touched on that path. Polynomials and monomials are
        // folded into the denominator.
        Algebraic h2;

        if (h1 instanceof Sum) {
            h2 = multiply(h1.reduce());
        } else if (h1 instanceof Fraction2) {
            Fraction2 m1 = (Fraction2) h1;

            h2 = new Fraction2(numerator.multiplyPolynomial(m1.denominator),
                    denominator.multiplyPolynomial(m1.numerator)).retain();
        } else if (h1 instanceof Polynomial) {
            h2 = dividePolynomial((Polynomial) h1);
        } else if (h1 instanceof Monomial) {
            h2 = divideMonomial((Monomial) h1);
        } else {
            throw new EvalException("Incompatible class: " + h1.getClass());
        }
        return h2;
    }

    public Fraction2 divideMonomial(Monomial e1) {
        Fraction2 m1 = copyIfShared();

        m1.denominator = m1.denominator.multiplyByTerm(e1).share2();
        return m1.retain();
    }

    public Fraction2 dividePolynomial(Polynomial i1) {
        Fraction2 m1 = copyIfShared();

        m1.denominator = m1.denominator.multiplyPolynomial(i1).share2();
        return m1.retain();

    }

    @Override
    public int getSeries() {
        // Precedence level used by the formatting methods to decide on parentheses around each
        // part.
        return 140;
    }

    @Override
    public ExprType getType() {
        return ExprType.Number;
    }

    @Override
    public String toString() {
        return format3(false);
    }

    @Override
    public String format3(boolean z) {
        // A numerator at series 140 or above prints bare, but the denominator needs a series
        // strictly above 140; a part at exactly 140 is parenthesised on the right, since a/b/c
        // reads as (a/b)/c, so a/(b/c) keeps its grouping.
        StringBuilder builder = new StringBuilder();

        if (numerator.getSeries() >= 140) {
            builder.append(numerator.format3(z));
        } else {
            builder.append("(");
            builder.append(numerator.format3(z));
            builder.append(")");
        }
        builder.append("/");
        if (denominator.getSeries() > 140) {
            builder.append(denominator.format3(z));
        } else {
            builder.append("(");
            builder.append(denominator.format3(z));
            builder.append(")");
        }
        return builder.toString();
    }

    @Override
    public void appendTo(StringBuilder builder, int precedence) {
        // Same parenthesis rule as format3; bare parts are appended at 140 on the left and 141 on
        // the right, and parenthesised parts at 0 because the brackets already group them.
        getSeries();

        if (numerator.getSeries() >= 140) {
            numerator.appendTo(builder, 140);
        } else {
            builder.append("(");
            numerator.appendTo(builder, 0);
            builder.append(")");
        }
        builder.append("/");

        if (denominator.getSeries() > 140) {
            denominator.appendTo(builder, 141);
        } else {
            builder.append("(");
            denominator.appendTo(builder, 0);
            builder.append(")");
        }
    }

    @Override
    public Expr simplify() {
        // Returns this when already simplified; otherwise simplifies both parts and takes the
        // first case below that returns.
        Expr result = this;

        if (!simplified) {
            final Expr aj2 = numerator.simplify();
            final Expr aj3 = denominator.simplify();

            // Numeric over numeric gives a plain number, and a numeric zero numerator over a
            // non-numeric denominator gives ZERO; other numeric numerators fall through and are
            // turned into polynomials.
            if (aj2 instanceof NumericValue) {
                if (aj3 instanceof NumericValue) {
                    final NumericValue h1 = (NumericValue) aj2;
                    final NumericValue h2 = (NumericValue) aj3;

                    return h2.convert(h1).divide(h2);
                } else if (NumberConversions.isZero(aj2)) {
                    return IntValue.ZERO;
                }
            }

            Polynomial i1 = Polynomials.toPolynomial(aj2);

            // A numeric denominator is divided into the numerator via divideScalar, e.g. (2x+4)/2
            // becomes x+2, marked simplified.
            if (aj3 instanceof NumericValue) {
                Polynomial i2 = i1.divideScalar((NumericValue) aj3);

                i2.simplified = true;
                result = i2.share2();
            } else {
                Polynomial i2 = Polynomials.toPolynomial(aj3);

                // Univariate denominator: a polynomial quotient is only tried when the numerator
                // contains the denominator's single variable.
                if (Polynomials.isUnivariatePolynomial(i2)) {
                    Set<VariableRef> set = i1.variables();
                    Set<VariableRef> set1 = i2.variables();

                    if (set.containsAll(set1)) {
                        final Polynomial i3 = Polynomials.gcdInVariable(i1, i2, set1.iterator().next());

                        // A gcd with terms is cancelled from both parts first, taking index 0 of
                        // extendedGcd as the quotient.
                        if (i3.termCount() > 0) {
                            i1 = Polynomials.extendedGcd(i1, i3)[0];
                            i2 = Polynomials.extendedGcd(i2, i3)[0];
                        }
                        if (NumberConversions.isZero((Expr) i2.lowerBound())) {
                            return i1.applyUnary(Polynomials.toFactor(i2.simplify())).simplify();
                        } else {
                            // Index 0 of the extendedGcd result serves as the quotient and index 1
                            // as the remainder: a zero remainder returns the quotient alone, and a
                            // nonzero quotient returns quotient + remainder/denominator as a
                            // normalized Sum, e.g. (x^2+1)/x becomes x + 1/x. A zero quotient
                            // falls through to the final reduction.
                            final Polynomial[] parts = Polynomials.extendedGcd(i1, i2);

                            if (NumberConversions.isZero(parts[1])) {
                                Polynomial i4 = parts[0];

                                i4.simplified = true;
                                return i4.share2();
                            } else if (!NumberConversions.isZero(parts[0])) {
                                Sum d1 = new Sum(parts[0]);
                                Polynomial[] is1 = new Polynomial[]{parts[1], i2};

                                Polynomials.reduceFraction(is1);

                                Sum d2 = d1.addTerm(new Fraction2(is1[0], is1[1]));

                                d2.normalized = true;
                                return d2.acquire();
                            }
                        }
                    }
                } else if (Polynomials.hasNumericCoefficients(i1) && Polynomials.hasNumericCoefficients(i2)) {
                    // Multivariate case with numeric coefficients: the monomial e1 collects powers
                    // that clear negative exponents of the denominator's variables and cancel
                    // powers shared with the numerator.
                    Set<VariableRef> set = i1.variables();
                    Set<VariableRef> set1 = i2.variables();
                    Monomial e1 = new Monomial();

                    for (VariableRef ax1 : set1) {
                        // j1 is the denominator's smallest power of the variable; a negative j1 is
                        // cleared with that variable to the power -j1. With j1 and the numerator's
                        // smallest power j2 both positive, the smaller one is cancelled: for
                        // x^2·y/(x^3 + x^2), j1 = 2 and j2 = 2, so e1 gains x to the power -2 and
                        // the fraction becomes y/(x + 1).
                        final RealValue j1 = i2.minValueAt(ax1);
                        final int sign = j1.sign();

                        if (sign < 0) {
                            e1 = e1.multiplyPower(ax1, j1.negate());
                            set.remove(ax1);
                        } else if (sign > 0) {
                            if (set.contains(ax1)) {
                                final RealValue j2 = i1.minValueAt(ax1);

                                if (j2.sign() < 0) {
                                    e1 = e1.multiplyPower(ax1, j1.subtract(j2));
                                } else if (j2.sign() > 0) {
                                    if (j2.compareValue(j1) >= 0) {
                                        e1 = e1.multiplyPower(ax1, j1.negate());
                                    } else {
                                        e1 = e1.multiplyPower(ax1, j2.negate());
                                    }
                                }
                            }
                        }
                    }
                    // Both parts are multiplied by e1 only when it holds a variable, and the
                    // variable sets are refreshed for the containment test.
                    if (e1.variables().size() > 0) {
                        i1 = i1.multiplyByTerm(e1);
                        i2 = i2.multiplyByTerm(e1);
                        set = i1.variables();
                        set1 = i2.variables();
                    }
                    // Same quotient-and-remainder split as in the univariate branch.
                    if (set.containsAll(set1)) {
                        if (NumberConversions.isZero((Expr) i2.lowerBound())) {
                            return i1.applyUnary(Polynomials.toFactor(i2.simplify())).simplify();
                        } else {
                            final Polynomial[] parts = Polynomials.extendedGcd(i1, i2);

                            if (NumberConversions.isZero(parts[1])) {
                                Polynomial i3 = parts[0];

                                i3.simplified = true;
                                return i3.share2();
                            } else if (!NumberConversions.isZero(parts[0])) {
                                Sum d1 = new Sum(parts[0]);
                                Polynomial[] is1 = new Polynomial[]{parts[1], i2};

                                Polynomials.reduceFraction(is1);

                                Sum d2 = d1.addTerm(new Fraction2(is1[0], is1[1]));

                                d2.normalized = true;
                                return d2.acquire();
                            }
                        }
                    }
                }

                // Fallback for every case not returned above: reduceFraction rewrites the array in
                // place, and the reduced pair becomes a new fraction flagged simplified and
                // retained.
                Polynomial[] reduced = new Polynomial[]{i1, i2};

                Polynomials.reduceFraction(reduced);

                Fraction2 m1 = new Fraction2(reduced[0], reduced[1]);

                m1.simplified = true;
                result = m1.retain();
            }
        }
        return result;
    }

    @Override
    public boolean sameAs(us.evveno.expr.Expr k_) {
        // Structural comparison: true only for another Fraction2 whose numerators and denominators
        // have the same terms pairwise; isEquivalent pairs the parts the same way using their
        // isEquivalent.
        boolean z = false;

        if (k_ instanceof Fraction2) {
            Fraction2 m1 = (Fraction2) k_;

            if (numerator.hasSameTerms(m1.numerator) && denominator.hasSameTerms(m1.denominator)) {
                z = true;
            }
        }
        return z;
    }

    @Override
    public boolean isEquivalent(us.evveno.expr.Expr k_) {
        boolean z = false;

        if (k_ instanceof Fraction2) {
            Fraction2 m1 = (Fraction2) k_;

            if (numerator.isEquivalent((us.evveno.expr.Expr) m1.numerator)
                    && denominator.isEquivalent((us.evveno.expr.Expr) m1.denominator)) {
                z = true;
            }
        }
        return z;
    }

    @Override
    public boolean equals(Object o) {
        // Delegates to sameAs, so equality is term-wise on both parts.
        return o instanceof Fraction2 ? sameAs((us.evveno.expr.Expr) o) : false;
    }

    @Override
    public int hashCode() {
        // Swapping numerator and denominator yields the same hash.
        return numerator.hashCode() ^ denominator.hashCode();
    }
}
