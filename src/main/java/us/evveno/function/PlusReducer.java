/*
 * Holds the symbolic addition rules that Reducer.reduce applies after simplifying both operands,
 * when they are not both numeric values. The rules are tried in order: a literal zero is dropped,
 * two Radicals with equal keys are merged, and polynomial-like pairs are added as fractions. A
 * right side that is a negation, sum, difference, negative Radical or negative number is rewritten
 * by regrouping or subtracting. Anything left becomes a plain Plus.
 */
package us.evveno.function;

import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.algebra.poly.Polynomials;
import us.evveno.algebra.poly.Radical;

public final class PlusReducer extends Reducer
{
    public PlusReducer()
    {
        super(Plus.combiner);
    }

    @Override
    public Expr apply(Expr lhs, Expr rhs) {
        if (rhs instanceof NumericValue) {
            if (NumberConversions.isZero(rhs)) {
                return lhs;
            }
        }
        if (lhs instanceof NumericValue) {
            if (NumberConversions.isZero(lhs)) {
                lhs = rhs;
                return lhs;
            }
        }
        if (lhs instanceof Radical && rhs instanceof Radical) {
            Radical k1 = (Radical) lhs;
            Radical k2 = (Radical) rhs;
            if (k1.toKey().equals(k2.toKey())) {
                lhs = k1.multiply(k2.getCoefficient()).simplify();
                return lhs;
            }
        }
        if (Polynomials.isPolynomialLike(lhs) && Polynomials.isPolynomialLike(rhs)) {
            lhs = Polynomials.asFraction(lhs).add(Polynomials.asFraction(rhs)).simplify();
        } else if (rhs instanceof Negation) {
            lhs = new SubtractNode(lhs, ((Negation)rhs).getOperand()).simplify();
        } else if (rhs instanceof Plus) {
            Plus node = (Plus)rhs;
            // a + (b + c) is regrouped as (a + b) + c and simplified again, so the left operand
            // grows while the nesting on the right is removed.
            lhs = new Plus(new Plus(lhs, node.getFormula()), node.getRight()).simplify();
        } else if (rhs instanceof SubtractNode) {
            SubtractNode node = (SubtractNode)rhs;
            lhs = new SubtractNode(new Plus(lhs, node.getFormula()), node.getRight()).simplify();
        } else if (rhs instanceof Radical && ((Radical)rhs).sign() < 0) {
            // This rewrite is returned without simplify, unlike the neighbouring branches.
            lhs = new SubtractNode(lhs, ((Radical)rhs).negated());
        } else if (rhs instanceof NumericValue && ((NumericValue)rhs).sign() < 0) {
            lhs = new SubtractNode(lhs, ((NumericValue)rhs).negateValue());
        } else {
            lhs = new Plus(lhs, rhs);
        }
        return lhs;
    }
}
