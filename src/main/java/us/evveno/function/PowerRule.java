/*
 * Simplifies powers: reduce simplifies both operands, then either folds a numeric pair through
 * PowerNode.powOp or hands the pair to apply. apply checks, in order, for an exponent of zero or
 * one, a variable base, and a polynomial-like base, and otherwise returns a new PowerNode.
 */
package us.evveno.function;

import java.math.BigInteger;

import lombok.SneakyThrows;

import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.Rational;
import us.evveno.a.number.RealValue;
import us.evveno.algebra.poly.Algebraic;
import us.evveno.algebra.poly.Fraction2;
import us.evveno.algebra.poly.Monomial;
import us.evveno.algebra.poly.Polynomials;

/**
 * Simplifies base^exponent. Numeric pairs are folded directly; everything else goes through apply.
 */
public final class PowerRule extends Reducer {

    public PowerRule() {
        // Passes powOp to the Reducer base as this rule's numeric combiner.
        super(PowerNode.powOp);
    }

    @Override
    public us.evveno.expr.Expr combine(us.evveno.expr.Expr item1, us.evveno.expr.Expr item2) {
        // Both arguments are cast to this package's Expr, so an argument of another Expr type
        // fails with ClassCastException.
        return this.reduce((Expr) item1, (Expr) item2);
    }
    
    @Override
    public Expr reduce(Expr left, Expr right) {
        Expr base = left.simplify();
        Expr p = right.simplify();
        Expr result;
        // Rational exponents are not folded here. They go to apply, which can keep them symbolic.
        if ((base instanceof NumericValue) && (p instanceof NumericValue) && !(p instanceof Rational)) {
            NumericValue exp = ((NumericValue) p).convert((NumericValue) base);
            result = PowerNode.powOp.combine(exp, (NumericValue) p).simplifyParts();
        } else {
            result = this.apply(base, p);
        }
        return result;
    }

    @Override
    @SneakyThrows
    public Expr apply(Expr base, Expr exp) {
        if (exp instanceof NumericValue) {
            NumericValue expValue = (NumericValue) exp;
            // An exponent of zero returns ONE before the base is examined, so 0^0 also simplifies
            // to one.
            if (NumberConversions.isZero((Expr) expValue)) {
                return IntValue.ONE;
            } else if (NumberConversions.isOne(expValue)) {
                return base;
            }
            if (exp instanceof RealValue) {
                RealValue realValue = (RealValue) expValue;
                // A variable base becomes a monomial: v^3 holds v to the 3, while a negative
                // exponent builds the monomial with the positive power and then calls reduce() and
                // share() on it.
                if (base instanceof VariableRef) {
                    Monomial m = new Monomial();
                    if (realValue.sign() < 0) {
                        return (Expr) m.multiplyPower(
                                (VariableRef) base, realValue.negate()
                        ).reduce().share();
                    }
                    return m.multiplyPower((VariableRef) base, realValue).markShared();
                }
                if (Polynomials.isPolynomialLike(base)) {
                    // Example: (v+1)^3 is expanded through powerRatio, while (v+1)^25 exceeds the
                    // cap of 20 and ends as a PowerNode; the cap check also keeps intValue in
                    // range.
                    if (NumberConversions.isInteger(realValue)) {
                        BigInteger power = NumberConversions.toInteger(realValue).bigIntegerValue();
                        //only small integer powers are expanded
                        if (Math.abs(power.doubleValue()) <= 20.0) {
                            Algebraic f = Polynomials.asFraction(base);
                            Algebraic pf = Polynomials.powerRatio(f, Math.abs(power.intValue()));
                            // Expansion used the absolute power, so a negative exponent is
                            // finished by reducing the expanded fraction.
                            if (realValue.sign() < 0) {
                                pf = pf.reduce();
                            }
                            return (Expr) pf.share();
                        }
                    } else {
                        // A non-integer negative exponent on a Fraction2 base keeps a PowerNode
                        // over the reduced fraction with the exponent's sign flipped.
                        if (realValue.sign() < 0) {
                            Algebraic fracBase = Polynomials.asFraction(base);
                            if (fracBase instanceof Fraction2) {
                                Algebraic f = fracBase.reduce();
                                return new PowerNode((Expr) f.share(), realValue.negate());
                            }
                        }
                    }
                }
            }
        }
        // Every case not handled above keeps the simplified operands in a new PowerNode.
        return new PowerNode(base, exp);
    }
}
