/*
 * Represents a sum as an ordered list of terms and keeps it partly combined as terms arrive. add,
 * subtract and multiply act on the object returned by unshare() and hand back its getStyle() form.
 * Adding goes through addTerm, which flattens nested sums, merges polynomials with equal keys by
 * coefficient and appends fractions unmerged. simplify is a separate pass that drops zeros,
 * gathers numeric constants into one and folds fractions together.
 */
package us.evveno.algebra.poly;

import java.util.ArrayList;
import java.util.List;

import us.evveno.function.Expr;
import us.evveno.expr.node.NodeLists;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.Rational;

public class SumExpression extends Term {
   protected List<Term> terms = new ArrayList<>();

public SumExpression() {}

public SumExpression(Term... parts) {
    for(var term_ : parts) {
        terms.add(term_);
    }
}

@Override
public NumericValue evaluate() {
    NumericValue result = IntValue.ZERO;
    for(var term_ : terms) {
        result = result.add(term_.evaluate());
    }

    return result;
}

@Override
public Term add(Term term) {
    // Work is done on the object from unshare(), and the caller receives whatever getStyle()
    // yields, typed only as Term.
    var result = (SumExpression)unshare();
    result.addTerm(term, false);
    return result.getStyle();
}

@Override
public Term subtract(Term term) {
    var result = (SumExpression)unshare();
    result.addTerm(term, true);
    return result.getStyle();
}

@Override
public Term multiply(Term factor) {
    var result = (SumExpression)unshare();
    result.applyToTerms(factor);
    return result.getStyle();
}

/**
 * Nested sums are flattened, with each part added under the same sign. Terms other than
 * polynomials, sums and fractions are wrapped in a Polynomial2 first so they can merge with like
 * terms.
 */
void addTerm(Term term, boolean sign_) {
    if(term instanceof Polynomial2) {
        mergeTerm((Polynomial2)term, sign_);
    } else if(term instanceof SumExpression) {
        for(var part : ((SumExpression)term).getTerms()) {
            addTerm(part, sign_);
        }

    } else if(term instanceof Fraction) {
        addProductTerm((Fraction)term, sign_);
    } else {
        // Any other term becomes a polynomial by multiplying a fresh Polynomial2 by it; the cast
        // requires that product to be a Polynomial2.
        mergeTerm((Polynomial2) (new Polynomial2()).multiply(term), sign_);
    }

}

private void addProductTerm(Fraction fraction, boolean sign_) {
    // Fractions never merge; a subtracted one is stored already negated.
    if(sign_) {
        terms.add(fraction.negated());
    } else {
        terms.add(fraction);
    }

}

// Polynomials with the same key are combined into one term.
private void mergeTerm(Polynomial2 poly, boolean sign_) {
    var key = poly.toKey();
    // Linear search: the first polynomial with an equal key is updated in place and the method
    // returns. Example: terms [3x] plus 2x gives coefficient 3+2 = 5, subtracting 2x gives 3-2 =
    // 1; with no match the term is appended, negated when subtracting.
    for(int i_ = 0; i_ < terms.size(); i_++) {
        var existing = terms.get(i_);
        if(existing instanceof Polynomial2) {
            var match = (Polynomial2)existing;
            if(match.toKey().equals(key)) {
                var updated = (Polynomial2)match.unshare();
                var coeff = poly.getCoeff();
                if(sign_) {
                    updated.coefficient = coeff.convert(updated.coefficient).subtract(coeff);
                } else {
                    updated.coefficient = coeff.convert(updated.coefficient).add(coeff);
                }

                terms.set(i_, updated.getStyle());
                return;
            }

        }

    }

    if(sign_) {
        terms.add(poly.negated());
    } else {
        terms.add(poly);
    }

}

protected void applyToTerms(Term factor) {
    for(int i_ = 0; i_ < terms.size(); i_++) {
        var original = terms.get(i_);
        var product = original.multiply(factor);
        if(product instanceof Polynomial2) {
            terms.set(i_, product);
        } else if(product instanceof SumExpression) {
            var sum = (SumExpression)product;
            // A product that is itself a sum is spliced in at the same index instead of nested.
            // Example: terms [x, 1] times (y+1): x gives a two-part sum filling indexes 0 and 1,
            // and i_ moves to 1 so the loop resumes at the original 1. An empty product sum sets
            // i_ one back, so the next original term, now at i_, is still visited.
            terms.remove(i_);
            var parts = sum.getTerms();
            for(int j_ = 0; j_ < parts.size(); j_++) {
                terms.add(i_ + j_, parts.get(j_));
            }

            i_ += parts.size() - 1;
        } else {
            if(product instanceof Fraction) {
                terms.set(i_, product);
            } else {
                terms.set(i_, product);
            }

        }

    }

}

@Override
public int sign() {
    // Only a single-term sum has a definite sign; otherwise 0 is reported.
    return terms.size() == 1 ? terms.get(0).sign() : 0;
}

@Override
public int precedence() {
    // A single term keeps its own precedence; several terms use sum precedence 120, and an empty
    // sum reports 200.
    return terms.size() == 0 ? 200 : (terms.size() == 1 ? terms.get(0).precedence() : 120);
}

@Override
public Term negated() {
    var result = new SumExpression();
    for(var term_ : terms) {
        result.terms.add(term_.negated());
    }

    return result.getStyle();
}

@Override
public Term reciprocal() {
    // An empty sum gives the constant built from Rational(1, 0), a single term its own reciprocal,
    // and several terms a Fraction with ONE over this sum.
    return terms.size() == 0 ? TermBuilder.constant(new Rational(1, 0)) : (terms.size() == 1 ? terms.get(0).reciprocal() : (new Fraction(ONE, this)).getStyle());
}

@Override
public Term normalize() {
    return this;
}

@Override
public Expr simplify() {
    Expr result;
    if(terms.size() == 0) result = IntValue.ZERO;
    else if(terms.size() == 1) result = terms.get(0).simplify();
    else {
        var sum = new SumExpression();
        NumericValue constant = IntValue.ZERO;
        Fraction fraction = null;
        for(var term_ : terms) {
            // Each term is simplified first; zeros are dropped, numbers go into constant,
            // fractions fold into one running fraction, and the rest pass through addTerm so like
            // polynomials still merge.
            Expr simplified = term_.simplify();
            if(!NumberConversions.isZero(simplified)) {
                if(simplified instanceof NumericValue) {
                    constant = constant.add((NumericValue)simplified);
                } else {
                    var factor = Polynomials.toFactor(simplified);
                    if(factor instanceof Fraction) {
                        if(fraction == null) fraction = (Fraction)factor;
                        else {
                            // Fractions combine pairwise through addFraction and simplify; if the
                            // result is no longer a fraction it joins the sum and the running
                            // fraction starts over.
                            var combinedSum = fraction.addFraction((Fraction)factor);
                            var combined = Polynomials.toFactor(combinedSum.simplify());
                            if(combined instanceof Fraction) {
                                fraction = (Fraction)combined;
                            } else {
                                sum.addTerm(combined, false);
                                fraction = null;
                            }
                        }
                    } else sum.addTerm(factor, false);
                }
            }
        }

        // The summed constant and the remaining fraction go at the end, constant first. Example:
        // terms [2, x, 3] give sum [x] and constant 5, so the result lists x then 5.
        if(!NumberConversions.isZero((Expr)constant)) sum.addTerm(Polynomials.toFactor(constant), false);
        if(fraction != null) sum.addTerm(fraction, false);
        // A single remaining term is returned as it stands, not passed through getStyle().
        result = sum.terms.size() == 0 ? IntValue.ZERO : (sum.terms.size() == 1 ? sum.terms.get(0) : sum.getStyle());
    }

    return result;
}

@Override
public String format3(boolean plain_) {
    String result;
    if(terms.size() == 0) result = "0";
    else if(terms.size() == 1) result = terms.get(0).format3(plain_);
    else {
        var builder = new StringBuilder();
        for(var term_ : terms) {
            var text = term_.format3(plain_);
            // The first term and any term whose text starts with "-" get no "+" separator, so x
            // and -y format as x-y.
            if(builder.length() == 0 || text.startsWith("-")) {
                builder.append(text);
            } else {
                builder.append("+").append(text);
            }

        }

        result = builder.toString();
    }

    return result;
}

@Override
public void appendTo(StringBuilder buffer_, int precedence_) {
    if(terms.size() == 0) buffer_.append("0");
    else if(terms.size() == 1) terms.get(0).appendTo(buffer_, precedence_);
    else {
        var first_ = true;
        for(var term_ : terms) {
            // A term whose sign() is negative gets no "+" in front of it; every term is
            // appended at sum precedence 120.
            if(!(first_) && term_.sign() >= 0) buffer_.append("+");
            term_.appendTo(buffer_, 120);
            first_ = false;
        }

    }

}

@Override
public us.evveno.expr.Expr isNumeric() {
    return simplify();
}

@Override
public boolean sameForm(Term other) {
    var result = false;
    if(other instanceof SumExpression) {
        var sum = (SumExpression)other;
        // sameForm compares the lists with NodeLists.equalLists, while sameValue below uses
        // List.equals on the term objects.
        result = this == sum || NodeLists.equalLists(terms, sum.terms);
    }

    return result;
}

@Override
public boolean sameValue(Term other) {
    var result = false;
    if(other instanceof SumExpression) {
        var sum = (SumExpression)other;
        result = this == other || terms.equals(sum.terms);
    }

    return result;
}

@Override
public int hashCode() {
    return terms.hashCode();
}

@Override
public Term getFormula() {
    return copy6();
}

public SumExpression copy6() {
    // getFormula and copy return this: a new list holding the same term objects, so adding to the
    // copy leaves this list unchanged.
    var result = new SumExpression();
    result.terms.addAll(terms);
    return result;
}

@Override
public Shareable copy() {
    return copy6();
}

public List<Term> getTerms() {
    // The live list is returned; changes through it alter this sum.
    return terms;
}

public int termCount() {
    return terms.size();
}
}
