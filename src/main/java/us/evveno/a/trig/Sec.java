/*
 * Evaluates and rewrites secant as the reciprocal of cosine. Real input is converted through the
 * angle mode and becomes NaN where the cosine is under 1e-14, while complex input divides one by
 * cos(a+bi). Exact values come from the cosine table with a zero guard. Limits at quarter turns
 * return ±1 where cosine peaks and signed infinities at its zeros. transformExpr pulls in a
 * TanFunction node of the same argument.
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
 * An expression that represents the secant function
 * 
 */
public class Sec extends DelegatingExpr implements Marker {
    /**
     * Null for Quantity arguments, so transformValue leaves those unconverted.
     */
    private Measure angleMode;

    public Sec(Expr arg, Measure angleMode) {
        super("sec", arg);
        if (!(arg instanceof Quantity)) {
            this.angleMode = angleMode;
        }
    }

    public Sec(Expr arg, Measure angleMode, ExprInfo info) {
        super("sec", arg, info);
        if (!(arg instanceof Quantity)) {
            this.angleMode = angleMode;
        }
    }

    @Override
    protected NumericValue transformValue(NumericValue n) {
        if (n instanceof ComplexNumber) {
            // The complex value handed to divide is cos(a+bi) = cos a·cosh b − i·sin a·sinh b. The
            // angle mode is not applied to complex input.
            double a = NumberConversions.toDouble(((ComplexNumber) n).getReal());
            double b = NumberConversions.toDouble(((ComplexNumber) n).getImaginary());
            return ComplexNumber.ONE.divide(new ComplexNumber(
                    new RealNumber(Math.cos(a) * Math.cosh(b)),
                    new RealNumber(-Math.sin(a) * Math.sinh(b))));
        }
        n = (angleMode == null || n instanceof Quantity ? n : angleMode.toBase((RealValue) n));
        double z = Math.cos(NumberConversions.toDouble(n));
        // Poles are caught from the cosine before dividing, so Math.cos(Math.PI/2) ≈ 6.1e-17 gives
        // NaN rather than about 1.6e16.
        if (Math.abs(z) < 1.0e-14) {
            return RealNumber.NAN;
        }
        z = 1 / z;
        return new RealNumber(Math.abs(z) < 1.0e-14 ? 0.0 : z);
    }

    @Override
    protected Expr transformExpr(Expr pn) {
        if (NumberConversions.isZero(pn)) {
            return IntValue.ZERO;
        }
        // Positive sec·tan of the stored argument and angle mode, multiplied by pn unless pn is
        // one; a zero pn has already returned zero.
        Expr sn = new Product(new Sec(argument, angleMode), new TanFunction(argument, angleMode));
        return NumberConversions.isOne(pn) ? sn : new Product(sn, pn);
    }

    @Override
    protected Expr rebuild(Expr pn) {
        if (pn instanceof NumericValue || pn instanceof Term || pn instanceof ConstantFunction) {
            int index = TrigTable.angleIndex(pn);
            if (index >= 0) {
                Term term = TrigTable.cosineExact(index);
                // A zero exact cosine marks a pole, which is reported as NaN rather than as the
                // reciprocal of zero.
                return NumberConversions.isZero(term) ? RealNumber.NAN : term.reciprocal()
                        .simplify();
            }
        }
        return new Sec(pn, angleMode);
    }

    @Override
    protected Expr rebuildWith(Expr pn) {
        return new Sec(pn, angleMode);
    }

    @Override
    protected LimitValue evaluateWith(LimitValue n, LimitPoint dir) {
        if (!n.isFinite()) {
            return LimitValue.UNDEFINED;
        }
        // Indices count quarter turns. Cosine is 1 at 0 and −1 at π; it is negative just right of
        // π/2 and positive just right of 3π/2, which sets the signs of the infinities.
        switch (TrigTable.radianIndex(n.getValue(), angleMode)) {
            case 0:
                return new LimitValue(IntValue.ONE);
            case 1:
                return dir.isRight() ? LimitValue.NEGATIVE_INFINITY : LimitValue.POSITIVE_INFINITY;
            case 2:
                return new LimitValue(IntValue.ONE.negate());
            case 3:
                return dir.isRight() ? LimitValue.POSITIVE_INFINITY : LimitValue.NEGATIVE_INFINITY;
            default:
                return new LimitValue(transformValue(n.getValue()));
        }
    }
}
