/*
 * Represents a term as a real coefficient times a RootOfUnity power. The constructor negates both
 * the coefficient and the power whenever the coefficient's sign is negative. Negation, reciprocal,
 * and the real-scalar, power and product multiplications each build a new Product rather than
 * changing this one. Each result passes through that normalization and is returned as its
 * getStyle(). simplify and evaluate merge the two parts into one value, folding a numeric power
 * into the coefficient. format3 and appendTo leave out a coefficient of one, and leave out the
 * power when its numerator is zero.
 */
package us.evveno.algebra.poly;

import us.evveno.expr.Expr;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

public class Product extends Term {

    /**
     * normalize2 negates this, together with power, whenever its sign() is negative.
     */
    protected RealValue   coefficient;
    protected RootOfUnity power;

    @Override
    public Expr isNumeric() {
        // Returns the simplified expression rather than a yes/no answer.
        return simplify();
    }

    @Override
    public Term getFormula() {
        // Passes the same coefficient and power objects to a new Product; it does not copy them.
        return duplicate();
    }

    @Override
    public Shareable copy() {
        return duplicate();
    }

    public Product(RealValue c1, RootOfUnity q1) {
        this.coefficient = c1;
        this.power = q1;
        // Must run after both fields are set, because it may replace both of them.
        normalize2();
    }

    protected void normalize2() {
        // For example, -3 with power q becomes 3 with q.negate().
        if (coefficient.sign() < 0) {
            coefficient = coefficient.negate();
            power = power.negate();
        }
    }

    @Override
    public NumericValue evaluate() {
        // Multiplies the coefficient by the power's evaluated value.
        return coefficient.multiply(power.evaluate());
    }

    @Override
    public Term negated() {
        // Only the power is negated, so the coefficient stays as it is; the constructor then
        // normalizes again.
        return new Product(coefficient, power.negate()).getStyle();
    }

    @Override
    public int sign() {
        // Multiplies the two signs, so coefficient 2 with a power of sign -1 gives -1.
        return  coefficient.sign() * power.sign();
    }

    public Product duplicate() {
        return new Product(coefficient, power);
    }

    @Override
    public Term reciprocal() {
        // Builds one with coefficient.convert(IntValue.ONE) and divides it by the coefficient, so
        // 4 becomes 1/4, paired with the conjugate of power.
        RealValue z2 = coefficient.convert(IntValue.ONE).divide(coefficient);
        return new Product(z2, power.conjugate()).getStyle();
    }

    @Override
    public Term normalize() {
        // Wraps the coefficient in a Polynomial2 and multiplies that by the power's normalized
        // form.
        return new Polynomial2(coefficient).multiplyExpr(power.normalize());
    }

    @Override
    public us.evveno.function.Expr simplify() {
        us.evveno.function.Expr b1;
        // Cases are tried in order: a zero coefficient gives integer zero whatever the power is. A
        // zero numerator leaves only the coefficient. Otherwise a numeric simplified power is
        // folded into the coefficient, and any other result becomes a general product that is
        // simplified again.
        if (NumberConversions.isZero((us.evveno.function.Expr) coefficient)) {
            b1 = IntValue.ZERO;
        } else if (power.getNumerator() == 0) {
            b1 = coefficient.normalizeReal();
        } else {
            us.evveno.function.Expr e1 = power.simplify();
            if (e1 instanceof NumericValue) {
                b1 = coefficient.convert((NumericValue)e1).multiply(coefficient);
            } else {
                b1 = new us.evveno.function.Product(coefficient, e1).simplify();
            }
        }
        return b1;
    }

    // Interface methods

    @Override
    public int precedence() {
        // 170 when the text is the power alone (coefficient one); 130 when it reads
        // coefficient*power.
        return NumberConversions.isOne(coefficient) ? 170 : 130;
    }

    @Override
    public String format3(boolean extended) {
        String s1 = "";
        int n1 = power.getNumerator();
        // With coefficient 2 and numerator 3 this gives "2*" followed by the power. With numerator
        // 0 it gives only "2" and no star. With coefficient 1 and numerator 3 it gives only the
        // power.
        if ( ! NumberConversions.isOne(coefficient) || n1 == 0) {
            s1 = coefficient.format3(extended) + ((n1 == 0) ? "" : "*");
        }
        if (n1 != 0) {
            s1 += power.format3(extended);
        }
        return s1;
    }

    @Override
    public void appendTo(StringBuilder buf, int rightPrecedence) {
        int n1 = power.getNumerator();
        if ( ! NumberConversions.isOne(coefficient) || n1 == 0) {
            // Uses the same cases as format3, but both parts are written at precedence 130
            // whatever rightPrecedence is.
            coefficient.appendTo(buf, 130);
            buf.append((n1 == 0) ? "" : "*");
        }
        if (n1 != 0) {
            power.appendTo(buf, 130);
        }
    }

    // Implementation methods

    public RealValue getCoefficient() {
        return coefficient;
    }

    public RootOfUnity getPower() {
        return power;
    }

    @Override
    public boolean sameForm(Term a_) {
        boolean z1 = false;
        // Any non-Product gives false. A Product matches when its coefficient is similar and its
        // power has the same form.
        if (a_ instanceof Product) {
            Product g1 = (Product)a_;
            if (coefficient.isSimilar((NumericValue) g1.coefficient) &&
                    power.sameForm(g1.power)) {
                z1 = true;
            }
        }
        return z1;
    }

    @Override
    public boolean sameValue(Term a_) {
        boolean z1 = false;
        // Like sameForm, but compares values: the coefficients with sameValue and the powers with
        // sameValue.
        if (a_ instanceof Product) {
            Product g1 = (Product)a_;
            if (coefficient.sameValue((NumericValue) g1.coefficient) &&
                    power.sameValue(g1.power)) {
                z1 = true;
            }
        }
        return z1;
    }

    protected Term addCoefficient(RealValue z1) {
        // Used by multiplyScalar: the new coefficient is z1 times the coefficient, so 3 and 2 give
        // 6, and the power is kept.
        return new Product(z1.convert(coefficient).multiply(z1), power).getStyle();
    }

    protected Term subtractCoefficient(RealValue z1) {
        // Used by divideScalar: the coefficient is converted through z1 and divided by it, so 6
        // and 2 give 3, and the power is kept.
        return new Product(z1.convert(coefficient).divide(z1), power).getStyle();
    }

    protected Term multiplyPower(RootOfUnity q1) {
        // Keeps the coefficient and combines the powers with power.multiply.
        return new Product(coefficient, power.multiply(q1)).getStyle();
    }

    protected Term multiplyProduct(Product g1) {
        // Multiplies the coefficients and the powers separately, so 2·q times 3·r gives 6 with
        // power q.multiply(r).
        return new Product(g1.coefficient.
                convert(coefficient).multiply(g1.coefficient), power.multiply(g1.power)).getStyle();
    }

    @Override
    public Term multiplyScalar(NumericValue h1) {
        // Non-real scalars fall through to Term's handling.
        return  h1 instanceof RealValue
                ? addCoefficient((RealValue)h1) : super.multiplyScalar(h1);
    }

    @Override
    public Term divideScalar(NumericValue h1) {
        return  h1 instanceof RealValue
                ? subtractCoefficient((RealValue)h1) : super.divideScalar(h1);
    }

    @Override
    public Term multiply(Term a_) {
        // RootOfUnity is checked before Product; any other Term goes to Term.multiply.
        return a_ instanceof RootOfUnity
                ? multiplyPower((RootOfUnity)a_)
                : a_ instanceof Product
                    ? multiplyProduct((Product)a_) : super.multiply(a_);
    }

    @Override
    public int hashCode() {
        // XOR of the two parts' hashes.
        return coefficient.hashCode() ^ power.hashCode();
    }
}
