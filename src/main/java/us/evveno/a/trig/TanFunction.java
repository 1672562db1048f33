/*
 * Computes the tangent of an argument expression: numeric values directly, with a near-zero cosine
 * giving NaN and a near-zero tangent giving exact 0, and complex values as sin/cos multiplied
 * through by the conjugate. Rebuilding an argument first asks TrigTable for an exact value at a
 * multiple of 15 degrees. One-sided limits use TrigTable.radianIndex to give signed zeros and
 * infinities at quarter turns. The optional Measure is used for reading values, for limits and for
 * the Cos subexpression.
 */
package us.evveno.a.trig;

import us.evveno.display.ExprInfo;
import us.evveno.expr.node.Marker;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.function.AdditiveExpr;
import us.evveno.function.ConstantFunction;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.function.Power;
import us.evveno.function.Product;
import us.evveno.algebra.poly.Term;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.units.Measure;
import us.evveno.units.Quantity;

public class TanFunction extends DelegatingExpr implements Marker {

    /**
     * Angle mode for plain real values; stays null when the argument is a Quantity, so such
     * arguments are never converted.
     */
    private Measure converter;

    public TanFunction(Expr e, Measure converter) {
        super("tan", e);
        if (!(e instanceof Quantity)) {
            this.converter = converter;
        }
    }

    public TanFunction(Expr e, Measure converter, ExprInfo info) {
        super("tan", e, info);
        if (!(e instanceof Quantity)) {
            this.converter = converter;
        }
    }

    @Override
    protected NumericValue transformValue(NumericValue value) {
        NumericValue result;
        if (value instanceof ComplexNumber) {
            // tan(a + bi), multiplied through by the conjugate of the denominator
            double a = NumberConversions.toDouble(((ComplexNumber) value).getReal());
            double b = NumberConversions.toDouble(((ComplexNumber) value).getImaginary());
            double numer1 = Math.sin(a) * Math.cosh(b);
            double numer2 = Math.cos(a) * Math.sinh(b);
            double denom1 = Math.cos(a) * Math.cosh(b);
            double denom2 = Math.sin(a) * Math.sinh(b);
            // For a = 0, b = 1: numer1 = 0, numer2 = sinh 1, denom1 = cosh 1 and denom2 = 0, so
            // the result is i·tanh 1. With b = 0 and cos a = 0, denom is 0 and both parts come out
            // NaN.
            double denom = denom1 * denom1 + denom2 * denom2;
            Object part1 = ComplexNumber.ZERO;
            RealNumber part2 = new RealNumber((numer1 * denom1 - numer2 * denom2) / denom);
            RealNumber part3 = new RealNumber((denom2 * numer1 + numer2 * denom1) / denom);
            result = new ComplexNumber(part2, part3);
        } else {
            double a;
            if (converter == null || value instanceof Quantity) {
                a = NumberConversions.toDouble(value);
            } else {
                // The cast requires a RealValue here; any other non-Quantity value throws
                // ClassCastException.
                a = NumberConversions.toDouble(converter.toBase((RealValue) value));
            }
            // At a = π/2, Math.cos gives about 6.1E-17 while Math.tan would give about 1.6E16, so
            // a cosine this close to zero yields NaN instead of a huge finite value.
            if (Math.abs(Math.cos(a)) < 1E-14) {
                result = RealNumber.NAN;
            } else {
                double tan = Math.tan(a);
                // Math.tan(Math.PI) is about -1.2E-16 and becomes exactly 0.0 here.
                if (Math.abs(tan) < 1E-14) {
                    result = new RealNumber(0.0);
                } else {
                    result = new RealNumber(tan);
                }
            }
        }
        return result;
    }

    @Override
    protected Expr transformExpr(Expr e) {
        Expr result;
        // A zero factor returns 0 without building the Cos subexpression, and a factor of one
        // returns the built sum alone.
        if (NumberConversions.isZero(e)) {
            result = IntValue.ZERO;
        } else {
            Expr denominator = new AdditiveExpr(IntValue.ONE, new Power(new Cos(argument, converter), IntValue.TWO));
            if (NumberConversions.isOne(e)) {
                result = denominator;
            } else {
                result = new Product(denominator, e);
            }
        }
        return result;
    }

    @Override
    protected Expr rebuild(Expr e) {
        // For example, a Term equal to π/4 has index 3 and rebuilds to TAN_45 simplified, while
        // index 6 (90°) gives the NaN constant.
        if (e instanceof NumericValue || e instanceof Term || e instanceof ConstantFunction) {
            final int i = TrigTable.angleIndex(e);
            if (i >= 0) {
                return TrigTable.tangentExact(i).simplify();
            }
        }
        return new TanFunction(e, converter);
    }

    @Override
    protected Expr rebuildWith(Expr e) {
        // Unlike rebuild, this never consults the exact table.
        return new TanFunction(e, converter);
    }

    @Override
    protected LimitValue evaluateWith(LimitValue h, LimitPoint side) {
        LimitValue result;
        if (h.isFinite()) {
            // Indexes count quarter turns. At 0 and 2 (0 and π) tangent rises through zero, so the
            // right side nears +0 and the left side -0. At 1 and 3 (π/2 and 3π/2) it has poles,
            // approached from -∞ on the right and +∞ on the left. An index of -1 evaluates
            // directly.
            switch (TrigTable.radianIndex(h.getValue(), converter)) {
                case 0:
                case 2:
                    if (side.isRight()) {
                        result = LimitValue.POSITIVE_ZERO;
                    } else {
                        result = LimitValue.NEGATIVE_ZERO;
                    }
                    break;
                case 1:
                case 3:
                    if (side.isRight()) {
                        result = LimitValue.NEGATIVE_INFINITY;
                    } else {
                        result = LimitValue.POSITIVE_INFINITY;
                    }
                    break;
                default:
                    result = new LimitValue(transformValue(h.getValue()));
            }
        } else {
            result = LimitValue.UNDEFINED;
        }
        return result;
    }
}
