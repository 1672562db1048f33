/*
 * Evaluates and rewrites cotangent through the same DelegatingExpr hooks as the other trig nodes.
 * Real input is converted by the angle mode, returns NaN where the sine vanishes, and snaps to 0
 * near zero. Complex input goes through a tan quotient and its reciprocal. Exact values come from
 * TrigTable, and limits use quarter-turn indices to give signed infinities at poles and signed
 * zeros at odd quarter turns.
 */
package us.evveno.a.trig;

import us.evveno.algebra.poly.Term;
import us.evveno.display.ExprInfo;
import us.evveno.expr.node.Marker;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.function.AdditiveExpr;
import us.evveno.function.ConstantFunction;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.function.Negation;
import us.evveno.function.Power;
import us.evveno.function.Product;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.units.Measure;
import us.evveno.units.Quantity;

/**
 * An expression that represents the cotangent function
 * 
 */
public class Cot extends DelegatingExpr implements Marker {
    /**
     * Null when the argument is a Quantity, so no angle conversion happens for that argument.
     */
    private Measure angleMode;

    public Cot(Expr arg, Measure angleMode) {
        super("cot", arg);
        if (!(arg instanceof Quantity)) {
            this.angleMode = angleMode;
        }
    }

    public Cot(Expr arg, Measure angleMode, ExprInfo info) {
        super("cot", arg, info);
        if (!(arg instanceof Quantity)) {
            this.angleMode = angleMode;
        }
    }

    @Override
    protected NumericValue transformValue(NumericValue n) {
        if (n instanceof ComplexNumber) {
            // cot(z) = 1 / tan(z), where tan(a+bi) = sin(a+bi) / cos(a+bi)
            double a = NumberConversions.toDouble(((ComplexNumber) n).getReal());
            double b = NumberConversions.toDouble(((ComplexNumber) n).getImaginary());
            // rt and it are the real and imaginary parts of sin(a+bi), and rb and −ib are those of
            // cos(a+bi). Multiplying by the conjugate rb + i·ib over bd = |cos|² gives tan.
            double rt = Math.sin(a) * Math.cosh(b);
            double it = Math.cos(a) * Math.sinh(b);
            double rb = Math.cos(a) * Math.cosh(b);
            double ib = Math.sin(a) * Math.sinh(b);
            double bd = rb * rb + ib * ib;
            return ComplexNumber.ONE.divide(new ComplexNumber(
                    new RealNumber((rt * rb - it * ib) / bd),
                    new RealNumber((ib * rt + it * rb) / bd)));
        }
        double z = NumberConversions.toDouble(angleMode == null || n instanceof Quantity ? n
                : angleMode.toBase((RealValue) n));
        // Poles are detected from the sine before dividing, so an angle that is a multiple of π
        // returns NaN instead of about −8e15 from 1/Math.tan(Math.PI).
        if (Math.abs(Math.sin(z)) < 1.0e-14) {
            return RealNumber.NAN;
        }
        z = 1 / Math.tan(z);
        // Results under 1e-14 snap to 0; for example, 1/Math.tan(Math.PI/2) ≈ 6.1e-17 becomes 0.0.
        return new RealNumber(Math.abs(z) < 1.0e-14 ? 0.0 : z);
    }

    @Override
    protected Expr transformExpr(Expr pn) {
        // A zero factor short-circuits to zero. Otherwise the result is −(1 + sin²(argument)),
        // multiplied by pn unless pn is one.
        if (NumberConversions.isZero(pn)) {
            return IntValue.ZERO;
        }
        Negation sn = new Negation(new AdditiveExpr(IntValue.ONE, new Power(new Sin(argument, angleMode),
                IntValue.TWO)));
        return NumberConversions.isOne(pn) ? sn : new Product(sn, pn);
    }

    @Override
    protected Expr rebuild(Expr pn) {
        // Table angles are replaced by the exact cotangent Term, and a negative index leaves a
        // plain Cot node.
        if (pn instanceof NumericValue || pn instanceof Term || pn instanceof ConstantFunction) {
            int index = TrigTable.angleIndex(pn);
            if (index >= 0) {
                return TrigTable.cotangentExact(index).simplify();
            }
        }
        return new Cot(pn, angleMode);
    }

    @Override
    protected Expr rebuildWith(Expr pn) {
        return new Cot(pn, angleMode);
    }

    @Override
    protected LimitValue evaluateWith(LimitValue n, LimitPoint dir) {
        // An infinite point gives no cotangent limit.
        if (!n.isFinite()) {
            return LimitValue.UNDEFINED;
        }
        // The indices count quarter turns, so the sine is zero at 0 and 2 and the cotangent has
        // poles there: +∞ from the right and −∞ from the left. Other indices fall through to
        // direct evaluation.
        switch (TrigTable.radianIndex(n.getValue(), angleMode)) {
            case 0:
            case 2:
                return dir.isRight() ? LimitValue.POSITIVE_INFINITY : LimitValue.NEGATIVE_INFINITY;
            // At odd quarter turns cot is zero and decreasing, so it is negative just to the right
            // and positive just to the left.
            case 1:
            case 3:
                return dir.isRight() ? LimitValue.NEGATIVE_ZERO : LimitValue.POSITIVE_ZERO;
            default:
                return new LimitValue(transformValue(n.getValue()));
        }
    }
}
