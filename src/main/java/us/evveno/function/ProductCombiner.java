/*
 * Simplifies a two-factor product by rules tried in a fixed order: numeric checks on the right
 * factor, the same checks on the left factor, then polynomial, sum, difference and radical
 * rewrites. Each rule returns at once, so the first one that matches decides the result, and a
 * numeric right factor is handled before a numeric left one.
 */
package us.evveno.function;

import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.algebra.poly.Polynomials;
import us.evveno.algebra.poly.Radical;
import us.evveno.algebra.poly.RootOfUnity;

/**
 * Reducer built on Product.sumOp. apply tries numeric shortcuts first, then structural rewrites,
 * and otherwise returns a plain Product of the two inputs.
 */
public final class ProductCombiner extends Reducer {

    /**
     * Hands Product.sumOp to the Reducer base.
     */
    public ProductCombiner() {
        super(Product.sumOp);
    }

    @Override
    public Expr apply(Expr left, Expr right) {

        Expr result = left;

        if (right instanceof NumericValue) {
            // Multiplying by one returns left as given, without simplifying it; multiplying by
            // zero returns integer zero whatever left is.
            if (NumberConversions.isOne(right)) {
                result = left;
                return result;
            }
            if (NumberConversions.isZero(right)) {
                result = IntValue.ZERO;
                return result;
            }
            // Folds a number into a product that already has a numeric factor: for (2*x)*3,
            // Product(2, 3) is simplified and the result becomes Product(that, x). The outer
            // Product is built without a further simplify and with both display flags false.
            if (left instanceof Product) {
                Product product = (Product) left;
                if (product.left instanceof NumericValue) {
                    NumericValue lhs = (NumericValue)product.left;
                    result = new Product(lhs, right).simplify();
                    // reorder
                    result = new Product(result, product.right);
                    return result;
                } else if (product.right instanceof NumericValue) {
                    NumericValue rhs = (NumericValue)product.right;
                    result = new Product(rhs, right).simplify();
                    // reorder
                    result = new Product(result, product.left);
                    return result;
                }
            }
            // A radical times a real scalar is scaled directly; a non-real numeric right factor
            // skips this step and reaches the structural rules.
            if (left instanceof Radical && right instanceof RealValue) {
                result = ((Radical) left).multiplyScalar((NumericValue) right).simplify();
                return result;
            }
        }

        if (left instanceof NumericValue) {
            if (NumberConversions.isOne(left)) {
                result = right;
                return result;
            }
            if (NumberConversions.isZero(left)) {
                result = IntValue.ZERO;
                return result;
            }
            // Mirrors the right-numeric folding above, with the inner numeric factor placed first
            // in the pair that is simplified.
            if (right instanceof Product) {
                Product product = (Product) right;
                if (product.left instanceof NumericValue) {
                    NumericValue lhs = (NumericValue)product.left;
                    result = new Product(lhs, left).simplify();
                    // reorder
                    result = new Product(result, product.right);
                    return result;
                } else if (product.right instanceof NumericValue) {
                    NumericValue rhs = (NumericValue)product.right;
                    result = new Product(rhs, left).simplify();
                    // reorder
                    result = new Product(result, product.left);
                    return result;
                }
            }
            if (right instanceof Radical) {
                Radical radical = (Radical) right;
                if (left instanceof RealValue) {
                    result = radical.multiplyScalar((NumericValue) left).simplify();
                    return result;
                }
                // A numeric left that is not RealValue is cast to ComplexNumber, so any other
                // numeric type throws here. If neither part is zero, the code falls through to the
                // structural rules.
                ComplexNumber num = (ComplexNumber) left;
                if (NumberConversions.isZero((Expr) num.getImaginary())) {
                    result = radical.multiplyScalar((NumericValue) num.getReal()).simplify();
                    return result;
                }
                if (NumberConversions.isZero((Expr) num.getReal())) {
                    result = radical.multiply(RootOfUnity.I).multiplyScalar((NumericValue) num.getImaginary()).simplify();
                    return result;
                }
            }
        }

        // Two polynomial-like factors are multiplied as fractions. Otherwise a sum or difference
        // on the left is distributed first, then one on the right: for (a+b)*c the result is a*c +
        // b*c, simplified again.
        if (Polynomials.isPolynomialLike(left) && Polynomials.isPolynomialLike(right)) {
            result = Polynomials.asFraction(left).multiply(Polynomials.asFraction(right)).simplify();
        } else if (left instanceof Plus) {
            Plus plus = (Plus) left;
            result = new Plus(new Product(plus.getFormula(), right), new Product(plus.getRight(), right)).simplify();
        } else if (left instanceof SubtractNode) {
            SubtractNode minus = (SubtractNode) left;
            result = new SubtractNode(new Product(minus.getFormula(), right), new Product(minus.getRight(), right)).simplify();
        } else if (right instanceof Plus) {
            Plus plus = (Plus) right;
            result = new Plus(new Product(left, plus.getFormula()), new Product(left, plus.getRight())).simplify();
        } else if (right instanceof SubtractNode) {
            SubtractNode minus = (SubtractNode) right;
            result = new SubtractNode(new Product(left, minus.getFormula()), new Product(left, minus.getRight())).simplify();
        } else if (left instanceof Radical && right instanceof Radical) {
            result = ((Radical) left).multiply((Radical) right).simplify();
        } else {
            // No rule matched, so a plain product with both display flags false is returned, and
            // its factors are not simplified here.
            result = new Product(left, right);
        }

        return result;
    }

}
