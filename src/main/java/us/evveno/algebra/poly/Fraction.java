/*
 * Represents a quotient of two Terms and implements the Term operations for it. Adding,
 * multiplying, negating and inverting build new Fractions whose parts pass through getStyle, which
 * raises each part's reference count so later builders copy the parts instead of changing them.
 * simplify is the main path: it reduces both parts, turns a non-sum or one-term sum denominator
 * into multiplication by a reciprocal, and clears square roots from a two-term denominator by the
 * conjugate. format and appendTo choose parentheses by comparing the series ranks of the parts
 * with the fraction's own rank of 140.
 */
package us.evveno.algebra.poly;

import java.util.List;

import us.evveno.expr.Expr;
import us.evveno.a.number.NumericValue;

public class Fraction extends Term {
    /**
     * Both parts are held as shared references: the constructor marks them shared, and
     * copyFraction reuses the same part objects.
     */
    protected Term numerator;
    protected Term denominator;

    @Override
    public Expr isNumeric() {
        return simplify();
    }

    @Override
    public Term getFormula() {
        return copyFraction();
    }

    @Override
    public Shareable copy() {
        return copyFraction();
    }

    /**
     * The parts are not copied; getStyle only raises their reference count, so a later TermBuilder
     * edit of a part works on a copy.
     */
    public Fraction(Term numerator, Term denominator) {
        this.numerator = numerator.getStyle();
        this.denominator = denominator.getStyle();
    }

    /**
     * Same-form denominators add the numerators directly; otherwise it cross-multiplies, e.g. 1/2
     * + 1/3 gives (1*3 + 2*1)/(2*3) = 5/6, with no reduction of the result.
     */
    protected Term addFraction(Fraction fraction) {
        Term result;
        if (denominator.sameForm(fraction.denominator())) {
            result = new Fraction(numerator.add(fraction.numerator()), denominator).getStyle();
        } else {
            Term p1 = numerator.multiply(fraction.denominator());
            Term p2 = denominator.multiply(fraction.numerator());
            result = new Fraction(p1.add(p2), denominator.multiply(fraction.denominator())).getStyle();
        }
        return result;
    }

    @Override
    public Term multiply(Term term) {
        Term result;
        // A sum goes to the general TermBuilder path so it is distributed; any other term scales
        // only the numerator, e.g. (a/b)*c becomes (a*c)/b.
        if (term instanceof Fraction) {
            result = multiplyFraction((Fraction) term);
        } else if (term instanceof SumExpression) {
            result = super.multiply(term);
        } else {
            Term p = numerator.multiply(term);
            result = new Fraction(p, denominator).getStyle();
        }
        return result;
    }

    protected Term multiplyFraction(Fraction fraction) {
        // Multiplies part by part, (a/b)*(c/d) = (a*c)/(b*d), without cancelling common factors.
        Term p = numerator.multiply(fraction.numerator());
        Term q = denominator.multiply(fraction.denominator());
        return new Fraction(p, q).getStyle();
    }

    @Override
    public NumericValue evaluate() {
        return numerator.evaluate().divide(denominator.evaluate());
    }

    @Override
    public int sign() {
        int rightValue = denominator.sign();
        // A zero denominator sign counts as positive, so the result follows the numerator alone,
        // e.g. numerator sign -1 over a zero-sign denominator gives -1.
        if (rightValue == 0) {
            rightValue = 1;
        }
        return rightValue * numerator.sign();
    }

    @Override
    public Term negated() {
        return new Fraction(numerator.negated(), denominator).getStyle();
    }

    @Override
    public Term reciprocal() {
        return new Fraction(denominator, numerator).getStyle();
    }

    @Override
    public Term normalize() {
        // The fraction counts as already normal and is returned as the same object.
        return this;
    }

    @Override
    public us.evveno.function.Expr simplify() {
        us.evveno.function.Expr tmp1 = numerator.simplify();
        us.evveno.function.Expr tmp2 = denominator.simplify();
        // Both simplified parts are turned back into Terms before the structural checks below.
        Term n = Polynomials.toFactor(tmp1);
        Term d = Polynomials.toFactor(tmp2);
        if (d instanceof SumExpression) {
            SumExpression terms = (SumExpression) d;
            // A one-term sum denominator is replaced by multiplication with that term's
            // reciprocal.
            if (terms.termCount() == 1) {
                return n.multiply(((Term) terms.getTerms().get(0)).reciprocal()).simplify();
            }

            if (terms.termCount() == 2) {
                List<Term> children = terms.getTerms();
                Term c1 = children.get(0);
                Term c2 = children.get(1);
                // both terms carry square roots: multiply by the conjugate to clear them from the denominator
                if (hasSquare(c1) && hasSquare(c2)) {
                    // Multiplying top and bottom by c1 - c2 turns the denominator into (c1 +
                    // c2)(c1 - c2) = c1*c1 - c2*c2, the difference of the squares of the two root
                    // terms.
                    Term c3 = new SumExpression(c1, c2.negated()).getStyle();
                    Term c4 = new SumExpression(c1.multiply(c1), c2.multiply(c2).negated()).getStyle();
                    n = Polynomials.toFactor(n.multiply(c3).simplify());
                    d = Polynomials.toFactor(c4.simplify());
                }
            }

            // A denominator that is still a sum cannot be inverted as one factor, so a new
            // Fraction of the reduced parts is returned.
            if (d instanceof SumExpression) {
                return new Fraction(n, d).getStyle();
            }
        }
        // A non-sum denominator is folded into the numerator as a reciprocal factor and the
        // product is simplified again.
        return n.multiply(d.reciprocal()).simplify();
    }

    protected boolean hasSquare(Term term) {
        // True only for a Polynomial2 whose root powers include the key 2.
        return (term instanceof Polynomial2) && ((Polynomial2) term).getRootPowers().containsKey(2);
    }

    @Override
    public int getSeries() {
        return 140;
    }

    @Override
    public String format(boolean linear) {
        StringBuilder sb = new StringBuilder();
        // The numerator stays bare at equal rank but the denominator needs a strictly higher rank,
        // so a fraction numerator prints a/b/c while a fraction denominator prints a/(b/c).
        if (numerator.getSeries() >= getSeries()) {
            sb.append(numerator.format(linear));
        } else {
            sb.append("(").append(numerator.format(linear)).append(")");
        }
        sb.append("/");
        if (denominator.getSeries() > getSeries()) {
            sb.append(denominator.format(linear));
        } else {
            sb.append("(").append(denominator.format(linear)).append(")");
        }
        return sb.toString();
    }

    @Override
    public void appendTo(StringBuilder builder, int parentSeries) {
        int series = getSeries();
        // Same parenthesis rule as format; parenthesized parts restart at rank 0, and a bare
        // denominator is passed series + 1 as its parent rank.
        if (numerator.getSeries() >= series) {
            numerator.appendTo(builder, series);
        } else {
            builder.append("(");
            numerator.appendTo(builder, 0);
            builder.append(")");
        }
        builder.append("/");
        if (denominator.getSeries() > series) {
            denominator.appendTo(builder, series + 1);
        } else {
            builder.append("(");
            denominator.appendTo(builder, 0);
            builder.append(")");
        }
    }

    public Fraction copyFraction() {
        return new Fraction(numerator, denominator);
    }

    public Term numerator() {
        return numerator;
    }

    public Term denominator() {
        return denominator;
    }

    @Override
    public boolean sameForm(Term term) {
        // Compares part by part, so a/b and b/a differ, and a non-Fraction is never a match.
        boolean result = false;
        if (term instanceof Fraction) {
            Fraction fraction = (Fraction) term;
            if (numerator.sameForm(fraction.numerator) && denominator.sameForm(fraction.denominator)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean sameValue(Term term) {
        boolean result = false;
        if (term instanceof Fraction) {
            Fraction fraction = (Fraction) term;
            if (numerator.sameValue(fraction.numerator) && denominator.sameValue(fraction.denominator)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // XOR of the part hashes, so a/b and b/a hash alike even though they are not equal.
        return numerator.hashCode() ^ denominator.hashCode();
    }
}
