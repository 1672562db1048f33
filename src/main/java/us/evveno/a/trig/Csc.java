/*
 * Evaluates and rewrites cosecant as the reciprocal of sine. Real input is converted through the
 * angle mode and becomes NaN where the sine is under 1e-14, while complex input divides one by
 * sin(a+bi). Exact values come from the sine table with a zero guard. Limits at quarter turns
 * return signed infinities at the poles and ±1 at the peaks. transformExpr builds −csc·cot of the
 * same argument, so a Cot node joins the tree.
 */
package us.evveno.a.trig;

import us.evveno.algebra.poly.Term;
import us.evveno.display.ExprInfo;
import us.evveno.expr.node.Marker;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.function.ConstantFunction;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.function.Negation;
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
 * An expression that represents the cosecant function
 * 
 */
public class Csc extends DelegatingExpr implements Marker {
    /**
     * Null for Quantity arguments, so transformValue leaves those unconverted.
     */
    private Measure angleMode;

    public Csc(Expr arg, Measure angleMode) {
        super("csc", arg);
        if (!(arg instanceof Quantity)) {
            this.angleMode = angleMode;
        }
    }

    public Csc(Expr arg, Measure angleMode, ExprInfo info) {
        super("csc", arg, info);
        if (!(arg instanceof Quantity)) {
            this.angleMode = angleMode;
        }
    }

    @Override
    protected NumericValue transformValue(NumericValue n) {
        if (n instanceof ComplexNumber) {
            // The complex value handed to divide is sin(a+bi) = sin a·cosh b + i·cos a·sinh b. The
            // angle mode is not applied to complex input.
            double a = NumberConversions.toDouble(((ComplexNumber) n).getReal());
            double b = NumberConversions.toDouble(((ComplexNumber) n).getImaginary());
            return ComplexNumber.ONE.divide(new ComplexNumber(
                    new RealNumber(Math.sin(a) * Math.cosh(b)),
                    new RealNumber(Math.cos(a) * Math.sinh(b))));
        }
        double z = NumberConversions.toDouble(angleMode == null || n instanceof Quantity ? n
                : angleMode.toBase((RealValue) n));
        z = Math.sin(z);
        // Checked before dividing, so Math.sin(Math.PI) ≈ 1.2e-16 gives NaN instead of roughly
        // 8e15.
        if (Math.abs(z) < 1.0e-14) {
            return RealNumber.NAN;
        }
        z = 1 / z;
        return new RealNumber(Math.abs(z) < 1.0e-14 ? 0.0 : z);
    }

    @Override
    protected Expr transformExpr(Expr pn) {
        // A zero factor gives zero directly. Otherwise the outer product with pn is omitted when
        // pn is one.
        if (NumberConversions.isZero(pn)) {
            return IntValue.ZERO;
        }
        Negation sn = new Negation(new Product(new Csc(argument, angleMode), new Cot(argument, angleMode)));
        return NumberConversions.isOne(pn) ? sn : new Product(sn, pn);
    }

    @Override
    protected Expr rebuild(Expr pn) {
        if (pn instanceof NumericValue || pn instanceof Term || pn instanceof ConstantFunction) {
            int index = TrigTable.angleIndex(pn);
            if (index >= 0) {
                Term term = TrigTable.sineExact(index);
                // A zero exact sine marks a pole, which is reported as NaN rather than as the
                // reciprocal of zero.
                return NumberConversions.isZero(term) ? RealNumber.NAN : term.reciprocal()
                        .simplify();
            }
        }
        return new Csc(pn, angleMode);
    }

    @Override
    protected Expr rebuildWith(Expr pn) {
        return new Csc(pn, angleMode);
    }

    @Override
    protected LimitValue evaluateWith(LimitValue n, LimitPoint dir) {
        if (!n.isFinite()) {
            return LimitValue.UNDEFINED;
        }
        // Indices count quarter turns. Sine nears 0 from above just right of 0 and from below just
        // right of π, which gives opposite infinities there. At π/2 and 3π/2 the value is 1 and
        // −1.
        switch (TrigTable.radianIndex(n.getValue(), angleMode)) {
            case 0:
                return dir.isRight() ? LimitValue.POSITIVE_INFINITY : LimitValue.NEGATIVE_INFINITY;
            case 1:
                return new LimitValue(IntValue.ONE);
            case 2:
                return dir.isRight() ? LimitValue.NEGATIVE_INFINITY : LimitValue.POSITIVE_INFINITY;
            case 3:
                return new LimitValue(IntValue.ONE.negate());
            default:
                return new LimitValue(transformValue(n.getValue()));
        }
    }
}
