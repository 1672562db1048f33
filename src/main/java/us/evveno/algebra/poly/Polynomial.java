/*
 * Represents a polynomial as a list of monomial terms and implements algebra on it. Addition,
 * subtraction, multiplication and division dispatch on the runtime class of the operand: sums and
 * fractions are handed to Sum or Fraction2, and polynomials and monomials are handled here. Most
 * operations that change terms first call unshare, which copies when the share count is positive
 * and otherwise edits this object in place. Terms are only merged and ordered by simplify, which
 * builds a new sorted, shared polynomial. Limits are found by folding each term's LimitValue
 * through combineIntervals.
 */
package us.evveno.algebra.poly;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.ExprType;
import us.evveno.expr.SymbolRef;
import us.evveno.function.Expr;
import us.evveno.function.VariableRef;
import us.evveno.expression.parse.Growth;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.expr.node.NodeLists;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

public class Polynomial implements Expr, Algebraic {
    /**
     * Created already shared, so any mutating operation on this constant works on a copy.
     */
    public static final Polynomial ZERO = new Polynomial().share2();
    
    /**
     * Set only on the polynomial that simplify builds, so simplifying that result again returns it
     * unchanged.
     */
    protected boolean simplified;
    /**
     * Each term is stored after markShared, because the same Monomial object may also be held by
     * copies of this polynomial.
     */
    protected List<Monomial> terms;
    /**
     * Counts share2 calls. While it is positive, unshare returns a copy instead of this object.
     */
    protected int shareCount;

    // Orders terms by descending combined power.
    protected static final Comparator<Monomial> TERM_ORDER = new Comparator() {
        // The comparator is declared raw, so this cast bridges it to the typed compareTerms.
        @Override
        public int compare(Object p1, Object p2) {
            return compareTerms((Monomial) p1, (Monomial) p2);
        }

        // Negating compareReal puts the larger power first: powers 3 and 1 give a positive cmp,
        // and returning its negative sorts the power-3 term ahead. If compareReal throws, the
        // terms count as equal.
        public int compareTerms(Monomial t1, Monomial t2) {
            try {
                int cmp = t1.combinedPower().compareReal(t2.combinedPower());
                if (cmp != 0) {
                    return -cmp;
                }
            } catch (EvalException e) {
            }
            return 0;
        }
    };

    /**
     * Starts with no terms, which the formatting methods print as "0".
     */
    public Polynomial() {
        terms = new ArrayList<>();
    }

    /**
     * Stores the given term after markShared, the same step every other path that stores a term
     * takes.
     */
    public Polynomial(Monomial term) {
        terms = new ArrayList<>();
        terms.add(term.markShared());
    }

    /**
     * Takes the elements of the collection into a fresh list, so later changes to that list do not
     * affect the source collection.
     */
    public Polynomial(Collection<Monomial> terms) {
        this.terms = new ArrayList<>();
        for (Monomial term : terms) {
            this.terms.add(term.markShared());
        }
    }

    /**
     * Seeded with zero, so an empty polynomial returns zero. For each term, the combined power is
     * compared with the running value, and one is converted using the other according to which is
     * larger.
     */
    public RealValue lowerBound() {
        RealValue bound = IntValue.ZERO;
        for (Monomial term : terms) {
            RealValue power = term.combinedPower();
            bound = (power.compareValue(bound) > 0) ? bound.convert(power)
                    : power.convert(bound);
        }
        return bound;
    }

    @Override
    public RealValue numericValue(SymbolRef var) {
        RealValue bound = null;
        for (Monomial term : terms) {
            RealValue power = term.powerOf(var);
            if (bound != null) {
                power = (power.compareValue(bound) > 0) ? bound.convert(power)
                        : power.convert(bound);
            }
            bound = power;
        }
        return (bound == null) ? IntValue.ZERO : bound;
    }

    /**
     * Same fold as numericValue with the comparison reversed. With no terms it returns null, not
     * zero.
     */
    public RealValue minValueAt(VariableRef var) {
        RealValue bound = null;
        for (Monomial term : terms) {
            RealValue power = term.powerOf(var);
            if (bound != null) {
                power = (power.compareValue(bound) < 0) ? bound.convert(power)
                        : power.convert(bound);
            }
            bound = power;
        }
        return bound;
    }

    @Override
    @lombok.SneakyThrows
    public Algebraic add(Algebraic number) {
        Algebraic result = this;
        if (number instanceof Sum) {
            // A Sum operand is left to do the addition itself, with this passed in.
            result = ((Sum) number).add(this);
        } else if (number instanceof Fraction2) {
            result = new Sum(this).addTerm((Fraction2) number);
        } else if (number instanceof Polynomial) {
            result = plusPolynomial((Polynomial) number);
        } else if (number instanceof Monomial) {
            result = plusTerm((Monomial) number);
        } else {
            throw new EvalException("Incompatible class: "
                    + number.getClass());
        }
        return result;
    }

    public Polynomial plusTerm(Monomial term) {
        // Appends without merging like terms, so x plus x holds two terms until simplify runs.
        Polynomial result = unshare();
        result.terms.add(term.markShared());
        return result;
    }

    public Polynomial plusPolynomial(Polynomial other) {
        Polynomial result = unshare();
        // Equality here only happens when this is unshared and is added to itself. Appending to
        // the list while other's iterator walks it would throw ConcurrentModificationException, so
        // the copy prevents that.
        if (result == other) {
            // Save since adding to itself.
            result = copy3();
        }
        for (Monomial term : other.getTerms()) {
            result.terms.add(term.markShared());
        }
        return result;
    }

    @Override
    @lombok.SneakyThrows
    public Algebraic subtract(Algebraic number) {
        Algebraic result = this;

        if (number instanceof Sum) {
            result = new Sum(this).subtract(number);
        } else if (number instanceof Fraction2) {
            result = new Sum(this).subtract(number);
        } else if (number instanceof Polynomial) {
            result = minusPolynomial((Polynomial) number);
        } else if (number instanceof Monomial) {
            result = minusTerm((Monomial) number);
        } else {
            throw new EvalException("Incompatible class: "
                    + number.getClass());
        }
        return result;
    }

    /**
     * The term is passed through inverse, the same per-term step negate uses, and then appended.
     */
    public Polynomial minusTerm(Monomial term) {
        Polynomial result = unshare();
        result.terms.add(term.inverse().markShared());
        return result;
    }

    public Polynomial minusPolynomial(Polynomial other) {
        // Copies when subtracting this from itself, for the same iterator reason as
        // plusPolynomial.
        Polynomial result = unshare();
        if (result == other) {
            // Save since subtracting itself.
            result = copy3();
        }
        for (Monomial term : other.getTerms()) {
            result.terms.add(term.inverse().markShared());
        }
        return result;
    }

    @Override
    public int degree() {
        int degree = 0;
        if (terms.size() != 0) {
            degree = terms.get(0).degree();
        }
        return degree;
    }

    @Override
    public Algebraic negated() {
        return negate();
    }

    public Polynomial negate() {
        // Replaces each entry in place on the unshared result instead of adding new ones, so the
        // term count does not change.
        Polynomial result = unshare();
        for (int i = 0; i < result.terms.size(); i++) {
            Monomial term = (Monomial) result.terms.get(i);
            term = term.inverse();
            result.terms.set(i, term.markShared());
        }
        return result;
    }

    @Override
    @lombok.SneakyThrows
    public Algebraic multiply(Algebraic number) {
        Algebraic result = this;
        if (number instanceof Sum) {
            // Sums and fractions receive this as their own operand and perform the multiplication.
            result = number.multiply(this);
        } else if (number instanceof Fraction2) {
            result = number.multiply(this);
        } else if (number instanceof Polynomial) {
            result = multiplyPolynomial((Polynomial) number);
        } else if (number instanceof Monomial) {
            result = multiplyByTerm((Monomial) number);
        } else {
            throw new EvalException("Incompatible class: "
                    + number.getClass());
        }
        return result;
    }

    public Polynomial multiplyScalar(NumericValue number) {
        // Scales every term by the scalar. Works in place when unshared, like the other per-term
        // loops.
        Polynomial result = unshare();
        for (int i = 0; i < result.terms.size(); i++) {
            Monomial term = result.terms.get(i);
            term = term.multiplyScalar(number);
            result.terms.set(i, term.markShared());
        }
        return result;
    }

    /**
     * Applies timesCoefficient to each term's coefficient. applyUnary is the matching loop that
     * uses divideCoefficient.
     */
    public Polynomial applyOperator(Term term) {
        Polynomial result = unshare();
        for (int i = 0; i < result.terms.size(); i++) {
            Monomial result2 = result.terms.get(i);
            result2 = result2.timesCoefficient(term);
            result.terms.set(i, result2.markShared());
        }
        return result;
    }

    /**
     * Changes the power of var in each term through multiplyPower. replaceVariable does the same
     * through dividePower.
     */
    public Polynomial substituteVariable(VariableRef var, RealValue value) {
        Polynomial result = unshare();
        for (int i = 0; i < result.terms.size(); i++) {
            Monomial term = result.terms.get(i);
            term = term.multiplyPower(var, value);
            result.terms.set(i, term.markShared());
        }
        return result;
    }

    /**
     * Multiplies every existing term by the single term, leaving the term count unchanged.
     */
    public Polynomial multiplyByTerm(Monomial other) {
        Polynomial result = unshare();
        for (int i = 0; i < result.terms.size(); i++) {
            Monomial term = result.terms.get(i);
            term = term.multiplyBy(other);
            result.terms.set(i, term.markShared());
        }
        return result;
    }

    @lombok.SneakyThrows
    public Polynomial multiplyPolynomial(Polynomial other) {
        // 100 by 100 terms (10000) passes, while 101 by 100 (10100) throws.
        if ((termCount() * other.termCount()) > 10000) {
            throw new EvalException("Too many members");
        }
        List<Monomial> newTerms = new ArrayList<>();
        for (Monomial term : this.terms) {
            for (Monomial other_term : other.terms) {
                // copy2 is called before multiplyBy, so this polynomial's own terms are not
                // changed by the product.
                newTerms.add(term.copy2().multiplyBy(other_term));
            }
        }
        // Always a new polynomial, so neither operand is changed and share counts play no part.
        Polynomial result = new Polynomial(newTerms);
        return result;
    }

    @Override
    public Algebraic<?> reduce() {
        // The first argument of Fraction2 is the numerator, as divide shows, so this builds one
        // over this polynomial.
        return new Fraction2(new Polynomial(new Monomial(IntValue.ONE)),
                this);
    }

    @Override
    @lombok.SneakyThrows
    public Algebraic divide(Algebraic number) {
        Algebraic result = this;
        if (number instanceof Sum) {
            // A Sum divisor is handled by multiplying by whatever the divisor's reduce returns.
            result = multiply(number.reduce());
        } else if (number instanceof Fraction2) {
            Fraction2 frac = ((Fraction2) number);
            // Dividing by n/d equals this times d over n. So d times this becomes the first
            // argument and n the second.
            Polynomial newDenom = frac.denominator.multiplyPolynomial(this);
            result = new Fraction2(newDenom, frac.numerator);
        } else if (number instanceof Polynomial) {
            result = new Fraction2(this, (Polynomial) number);
        } else if (number instanceof Monomial) {
            result = new Fraction2(this, new Polynomial(
                    (Monomial) number));
        } else {
            throw new EvalException("Incompatible class: "
                    + number.getClass());
        }
        return result;
    }

    public Polynomial divideScalar(NumericValue number) {
        // Builds a fresh list instead of calling unshare, so this polynomial is left as it was
        // even when unshared.
        List<Monomial> newTerms = new ArrayList<>();
        for (Monomial term : terms) {
            term = term.divideByScalar(number);
            newTerms.add(term);
        }
        Polynomial result = new Polynomial(newTerms);
        return result;
    }

    public Polynomial applyUnary(Term term) {
        Polynomial result = unshare();
        for (int i = 0; i < result.terms.size(); i++) {
            Monomial result2 = result.terms.get(i);
            result2 = result2.divideCoefficient(term);
            result.terms.set(i, result2.markShared());
        }
        return result;
    }

    public Polynomial replaceVariable(VariableRef var, RealValue value) {
        Polynomial result = unshare();
        for (int i = 0; i < result.terms.size(); i++) {
            Monomial term = result.terms.get(i);
            term = term.dividePower(var, value);
            result.terms.set(i, term.markShared());
        }
        return result;
    }

    @Override
    public Expr substitute2(SymbolRef v, us.evveno.expr.Expr expr) {
        return substituteExpr(v, expr);
    }

    @Override
    public us.evveno.expr.Expr substitute(SymbolRef v, us.evveno.expr.Expr expr) {
        return substituteExpr(v, expr);
    }

    @Override
    public Algebraic<?> substituteExpr(SymbolRef v, us.evveno.expr.Expr expr) {
        Algebraic result = this;
        if (Polynomials.isPolynomialLike(expr)) {
            // Converted once to a fraction and shared, so every term's substituteExpr can hold the
            // same object.
            expr = (us.evveno.expr.Expr) Polynomials.asFraction(expr).share();
            result = new Polynomial();
            for (Monomial term : terms) {
                result = result.add(term.substituteExpr(v, expr));
            }
        }
        return result;
    }

    @Override
    public NumericValue evaluateRelation(CalcContext context) {
        // Starts at zero and adds each term's value: terms evaluating to 2 and 3 give 5.
        NumericValue number = IntValue.ZERO;
        for (Monomial term : terms) {
            number = number.add(term.evaluateRelation(context));
        }
        return number;
    }

    @Override
    public Expr differentiate(SymbolRef var) {
        Expr deriv;
        // With no terms the derivative is a plain zero value, not an empty polynomial.
        if (termCount() == 0) {
            deriv = IntValue.ZERO;
        } else {
            Algebraic sum = new Polynomial();
            deriv = sum;
            for (Monomial term : terms) {
                Expr member_deriv = term.differentiate(var);
                // Zero derivatives are skipped. If every term drops out, the result is the empty
                // polynomial created before the loop.
                if (!NumberConversions.isZero(member_deriv)) {
                    sum = sum.add(Polynomials.asFraction((us.evveno.expr.Expr) member_deriv));
                    deriv = sum;
                }
            }
        }
        return deriv;
    }

    @Override
    public LimitValue evaluateAt(LimitPoint limit) throws EvalException {
        // Term limits are folded left to right, and the loop stops early once the running result
        // is NaN.
        LimitValue value = LimitValue.ZERO;
        for (Monomial term : terms) {
            LimitValue term_value = term.evaluateAt(limit);
            value = combineIntervals(value, term_value, limit);
            if (value.isNaN()) {
                break;
            }
        }
        if (value.isNaN()) {
            // With a single variable, the sign of the top power decides the infinity.
            if (variables().size() == 1) {
                double val = NumberConversions.toDouble(limit.getValue());
                RealValue top_power = numericValue(limit.getVariable());
                if (val == Double.POSITIVE_INFINITY) {
                    int sign = top_power.sign();
                    if (sign > 0) {
                        value = LimitValue.POSITIVE_INFINITY;
                    } else if (sign < 0) {
                        value = LimitValue.NEGATIVE_INFINITY;
                    }
                } else if (val == Double.NEGATIVE_INFINITY
                        && NumberConversions.isInteger(top_power)
                        && top_power.sign() > 0) {
                    value = NumberConversions.toInteger(top_power)
                            .bigIntegerValue().testBit(0)
                            ? LimitValue.NEGATIVE_INFINITY
                            : LimitValue.POSITIVE_INFINITY;
                }
            }
            if (termCount() == 2) {
            }
        }
        return value;
    }

    protected LimitValue combineIntervals(LimitValue value1,
            LimitValue value2, LimitPoint limit) throws EvalException {
        NumericValue term_value = value1.getValue();
        NumericValue value = value2.getValue();
        if (value1.isFinite()) {
            if (value2.isFinite()) {
                value2 = value1.add(value2);
            } else if (value2.isInfinite()) {
                // Keep term2
            } else if (value2.isLimited()) {
                // A finite value shifts both ends of the range, so 2 plus the range [-1, 1] gives
                // [1, 3].
                value2 = new LimitValue(term_value.add(value2.getLowerLimit()),
                        term_value.add(value2.getUpperLimit()));
            } else {
                value2 = LimitValue.UNDEFINED;
            }
        } else if (value1.isInfinite()) {
            if (value2.isFinite() || value2.isLimited()) {
                value2 = value1;
            } else if (value2.isInfinite()) {
                Growth g1 = value1.getGrowth();
                Growth g2 = value2.getGrowth();
                // Without growth rates, two infinities combine only when isSimilar reports their
                // values alike. Otherwise the result is UNDEFINED.
                if (g1 == null || g2 == null) {
                    if (term_value.isSimilar(value)) {
                        value2 = value1;
                    } else {
                        value2 = LimitValue.UNDEFINED;
                    }
                } else {
                    // The faster-growing infinity wins. On a tie the growths are added, and if the
                    // combined growth's sign differs from g1's, the value is negated.
                    int comp = g1.compareTo(g2);
                    if (comp > 0) {
                        value2 = value1;
                    } else if (comp < 0) {
                        // Keep term2
                    } else {
                        Growth grow = g1.add(g2);
                        if (grow != null) {
                            if (grow.sign() != g1.sign()) {
                                value2 = new LimitValue(term_value.negateValue(), grow);
                            } else {
                                value2 = new LimitValue(term_value, grow);
                            }
                        } else if (term_value.isSimilar(value)) {
                            value2 = value1;
                        } else {
                            value2 = LimitValue.UNDEFINED;
                        }
                    }
                }
            } else {
                value2 = LimitValue.UNDEFINED;
            }
        } else if (value1.isLimited()) {
            if (value2.isFinite()) {
                value2 = new LimitValue(value1.getLowerLimit().add(value),
                        value1.getUpperLimit().add(value));
            } else if (value2.isInfinite()) {
                // Keep term2
            } else if (value2.isLimited()) {
                // Two ranges add end to end: [0, 1] plus [2, 5] gives [2, 6].
                value2 = new LimitValue(value1.getLowerLimit().add(
                        value2.getLowerLimit()), value1.getUpperLimit().add(
                                value2.getUpperLimit()));
            } else {
                value2 = LimitValue.UNDEFINED;
            }
        } else {
            value2 = LimitValue.UNDEFINED;
        }
        return value2;
    }

    @Override
    public Expr simplify() {
        Expr result = this;
        // This object's flag is only set when it was itself produced by simplify. Otherwise every
        // call redoes the work.
        if (!simplified) {
            if (termCount() == 0) {
                result = IntValue.ZERO;
            } else if (termCount() == 1) {
                // A single term returns the term's own simplified form, which may not be a
                // Polynomial.
                result = terms.get(0).simplify();
            } else {
                // May have common terms
                Map<String, Monomial> monomials = new LinkedHashMap<>();
                for (Monomial term : terms) {
                    collectTerm(monomials, term.simplify());
                }
                if (monomials.size() == 0) {
                    result = IntValue.ZERO;
                } else if (monomials.size() == 1) {
                    result = monomials.values().iterator().next().simplify();
                } else {
                    Polynomial poly = new Polynomial(monomials.values());
                    poly.sortTerms();
                    poly.simplified = true;
                    // Shared, so any later mutating call on the simplified result copies it
                    // instead of changing it.
                    result = poly.share2();
                }
            }
        }
        return result;
    }

    protected Polynomial sortTerms() {
        // Sorts the list in place by TERM_ORDER and returns this to allow chaining.
        Collections.sort(terms, TERM_ORDER);
        return this;
    }

    protected void collectTerm(Map<String, Monomial> monomials, Expr expr) {
        // Zero terms are dropped before they reach the map.
        if (!NumberConversions.isZero(expr)) {
            Monomial monomial = Polynomials.toMonomial((us.evveno.expr.Expr) expr);

            // Combine coefficients of terms with the same powers
            String key = monomial.formatPowers();
            if (monomials.containsKey(key)) {
                Monomial old_term = monomials.get(key);
                Expr sum = old_term.coefficient
                        .add(monomial.coefficient).simplify();
                if (NumberConversions.isZero(sum)) {
                    monomials.remove(key);
                } else {
                    // Copies the stored term if it is shared before replacing its coefficient, so
                    // other holders of that Monomial are not affected.
                    old_term = old_term.copyIfShared();
                    old_term.coefficient = Polynomials.toFactor(sum);
                    monomials.put(key, old_term);
                }
            } else {
                monomials.put(key, monomial);
            }
        }
    }

    public int termCount() {
        return terms.size();
    }

    @Override
    public int getSeries() {
        // An empty list gives 200 and more than one term gives 120. Only a single term uses that
        // term's own value.
        return (terms.size() == 0) ? 200 : (terms.size() > 1) ? 120 : terms.get(0).getSeries();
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
    public String format3(boolean debug) {
        // A "+" goes between terms unless the next formatted term begins with "-". So "a" then
        // "-b" gives "a-b", and "a" then "b" gives "a+b".
        StringBuilder buf = new StringBuilder();
        for (Monomial term : terms) {
            String term_str = term.format3(debug);
            if (buf.length() > 0 && !term_str.startsWith("-")) {
                buf.append("+");
            }
            buf.append(term_str);
        }
        if (buf.length() == 0) {
            buf.append("0");
        }
        return buf.toString();
    }

    @Override
    public void appendTo(StringBuilder buf, int grouping) {
        boolean first = true;
        for (Monomial term : terms) {
            // Unlike format3, this decides on "+" from the term's degree: it is placed before each
            // term after the first whose degree is not negative.
            if (!first && term.degree() >= 0) {
                buf.append("+");
            }
            term.appendTo(buf, grouping);
            first = false;
        }
        if (first) {
            buf.append("0");
        }
    }

    public List<Monomial> getTerms() {
        // Returns the live list, so changes made through it change this polynomial, even when it
        // is shared.
        return terms;
    }

    @Override
    public Set<VariableRef> variables() {
        Set<VariableRef> vars = new HashSet<>();
        for (Monomial term : terms) {
            vars.addAll(term.variables());
        }
        return vars;
    }

    public Polynomial share2() {
        ++shareCount;
        return this;
    }

    public Polynomial unshare() {
        // unshare never lowers the count. A shared polynomial stays shared, and every mutation on
        // it produces a fresh copy.
        assert (shareCount >= 0);
        return (shareCount > 0) ? copy3() : this;
    }

    @Override
    public Shareable copy() {
        return copy3();
    }

    @Override
    public Shareable share() {
        return share2();
    }

    @Override
    public us.evveno.expr.Function evaluate(CalcContext context) {
        return evaluateRelation(context);
    }

    @Override
    public us.evveno.expr.Expr isNumeric() {
        return simplify();
    }

    public Polynomial copy3() {
        // The copy gets its own list with a zero share count, while the Monomial objects
        // themselves stay shared, each marked again.
        return new Polynomial(terms);
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Polynomial) ? sameAs((us.evveno.expr.Expr) obj) : false;
    }

    @Override
    public boolean sameAs(us.evveno.expr.Expr node) {
        // List equality depends on order, so the same terms in a different order are not sameAs,
        // and equals and hashCode agree with this.
        return (node instanceof Polynomial) ? terms.equals(((Polynomial) node).terms) : false;
    }

    public boolean hasSameTerms(Polynomial other) {
        return terms.equals(other.terms);
    }

    @Override
    public boolean isEquivalent(us.evveno.expr.Expr node) {
        if (node instanceof Polynomial) {
            Polynomial other = (Polynomial) node;
            // Unlike sameAs, the comparison is delegated to NodeLists.equalLists.
            return NodeLists.equalLists(terms, other.terms);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return terms.hashCode();
    }
}
