/*
 * Accumulates arithmetic on one current term, changing it in place and returning the builder for
 * chaining, then hands it out through build. The start term is normalized and unshared, so a term
 * already shared elsewhere is copied before any change, and build marks its result shared in turn.
 * Adding or subtracting turns the current term into a SumExpression, while multiplying distributes
 * over sums or folds into a Polynomial2.
 */
package us.evveno.algebra.poly;

import us.evveno.function.ConstantFunction;
import us.evveno.a.number.NumericValue;

public class TermBuilder {
    private Term current;

    public TermBuilder() {
        current = new Polynomial2();
    }

    public TermBuilder(Term term) {
        current = term.normalize().unshare();
    }

    public TermBuilder(NumericValue value) {
        current = new Polynomial2(value);
    }

    public TermBuilder(int right, NumericValue value) {
        current = new Polynomial2(right, value);
    }

    public TermBuilder add(Term term) {
        // A non-sum is wrapped as the first addend of a new sum; the false or true flag passed to
        // addTerm is all that separates add from subtract.
        if (current instanceof SumExpression) {
            ((SumExpression) current).addTerm(term, false);
        } else {
            current = new SumExpression(current.getStyle());
            ((SumExpression) current).addTerm(term, false);
        }
        return this;
    }

    public TermBuilder subtract(Term term) {
        if (current instanceof SumExpression) {
            ((SumExpression) current).addTerm(term, true);
        } else {
            current = new SumExpression(current.getStyle());
            ((SumExpression) current).addTerm(term, true);
        }
        return this;
    }

    public TermBuilder multiply(Term term) {
        TermBuilder builder = this;
        // A sum current applies term to each of its terms; otherwise a one-term sum is unwrapped
        // and multiplied again, and a longer sum is first copied with copy6 so the caller's sum is
        // left unchanged, then current is applied to its terms and the copy becomes current.
        if (current instanceof SumExpression) {
            ((SumExpression) current).applyToTerms(term);
        } else if (term instanceof SumExpression) {
            SumExpression tmp = (SumExpression) term;
            if (tmp.termCount() == 1) {
                builder = multiply((Term) tmp.getTerms().get(0));
            } else {
                tmp = tmp.copy6();
                tmp.applyToTerms(current.getStyle());
                current = tmp;
            }
        } else {
            // A Polynomial2 absorbs the factor through multiplyExpr; any other term is first
            // folded into a fresh Polynomial2.
            if (current instanceof Polynomial2) {
                current = ((Polynomial2) current).multiplyExpr(term);
            } else {
                current = new Polynomial2().multiply(current.getStyle()).multiply(term);
            }
        }
        return builder;
    }

    public TermBuilder divide(Term term) {
        // Division is multiplication by the reciprocal, e.g. dividing by a/b multiplies by b/a.
        return multiply(term.reciprocal());
    }

    public TermBuilder divideScalar(NumericValue factor) {
        current = current.divideScalar(factor);
        return this;
    }

    public Term build() {
        // Marks the result shared, so a later builder that starts from it copies it first.
        return current.getStyle();
    }

    public static Term constant(NumericValue value) {
        // Each factory returns a fresh Polynomial2 already marked shared.
        return new Polynomial2(value).getStyle();
    }

    public static Term fromRational(ConstantFunction root) {
        return new Polynomial2(root).getStyle();
    }

    public static Term fromRational(ConstantFunction root, NumericValue power) {
        return new Polynomial2(root, constant(power)).getStyle();
    }

    public static Term fromRational(ConstantFunction root, Term power) {
        return new Polynomial2(root, power).getStyle();
    }

    public static Term ofPower(int right, NumericValue value) {
        return new Polynomial2(right, value).getStyle();
    }

    public static Term ofPower(int right, Term value) {
        return new Polynomial2(right, value).getStyle();
    }
}
