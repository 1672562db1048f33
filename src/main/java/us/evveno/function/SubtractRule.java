/*
 * Simplifies left minus right by trying rewrites in a fixed order and returning the first that
 * applies, or a new SubtractNode. A NumericValue zero on the right returns the left operand
 * untouched.
 */
package us.evveno.function;

import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.algebra.poly.Algebraic;
import us.evveno.algebra.poly.Polynomials;
import us.evveno.algebra.poly.Radical;

public final class SubtractRule extends Reducer {

    public SubtractRule() {
        super(SubtractNode.subOp);
    }

    @Override
    public Expr apply(Expr x, Expr y) {
        Expr a = x;
        if (!(y instanceof NumericValue) || !NumberConversions.isZero(y)) {
            if (x instanceof NumericValue && NumberConversions.isZero(x)) {
                a = new Negation(y).simplify();
            } else if (x instanceof Radical && y instanceof Radical
                    && ((Radical) x).toKey().equals(((Radical) y).toKey())) {
                a = ((Radical) x).divide(((Radical) y).getCoefficient()).simplify();
            } else if (Polynomials.isPolynomialLike(x)
                    && Polynomials.isPolynomialLike(y)) {
                // Both sides are converted to algebraic fractions and subtracted; because this
                // test comes first, a polynomial-like pair never reaches the sign rewrites below.
                Algebraic fx = Polynomials.asFraction(x);
                Algebraic fy = Polynomials.asFraction(y);
                a = fx.subtract(fy).simplify();
            } else if (y instanceof Radical && ((Radical) y).sign() < 0) {
                a = new Plus(x, ((Radical) y).negated());
            } else if (y instanceof Negation) {
                //b-(-c)
                a = new Plus(x, ((Negation) y).getOperand()).simplify();
            } else if (y instanceof NumericValue && ((NumericValue) y).sign() < 0) {
                // Example: v - (-3) becomes Plus(v, 3) when this branch is reached; unlike the
                // Negation branch, the Plus is not simplified.
                a = new Plus(x, ((NumericValue) y).negateValue());
            } else {
                a = new SubtractNode(x, y);
            }
        }
        return a;
    }
}
