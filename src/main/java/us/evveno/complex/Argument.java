/*
 * Finds the angle (argument) of a complex or real value, as an expression node named "arg". A
 * numeric operand becomes an angle `Quantity`, a symbolic operand stays wrapped in a new
 * `Argument`, and a zero operand becomes integer zero rather than an angle.
 */
package us.evveno.complex;

import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.display.ExprInfo;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.PolarComplex;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.units.AngleMeasure;
import us.evveno.units.Quantity;

public class Argument extends DelegatingExpr {

    public Argument(Expr d) {
        super("arg", d);
    }

    public Argument(Expr d, ExprInfo info) {
        super("arg", d, info);
    }

    @Override
    protected NumericValue transformValue(NumericValue x) {
        return argumentOf(x, AngleMeasure.RADIAN);
    }

    /**
     * Polar values reuse their stored angle after `normalize`. Rectangular values use
     * atan2(imaginary, real), so 1+i gives atan2(1, 1) ≈ 0.785. Any other value is treated as a
     * real number on the x axis. Each computed angle is wrapped in a `Quantity` tagged with the
     * given measure.
     */
    public static RealValue argumentOf(NumericValue x, AngleMeasure angle) {
        RealValue arg;
        if (x instanceof ComplexNumber) {
            if (x instanceof PolarComplex) {
                PolarComplex cc = (PolarComplex) x;
                arg = cc.normalize().getAngle();
                // A polar angle that already carries a unit is kept as it is; only a bare real
                // gets the measure attached.
                if (!(arg instanceof Quantity)) {
                    arg = new Quantity(arg, angle);
                }
            } else {
                ComplexNumber z = (ComplexNumber) x;
                RealValue y = z.getImaginary();
                RealValue xx = z.getReal();
                double radians = Math.atan2(NumberConversions.toDouble(y), NumberConversions.toDouble(xx));
                arg = new Quantity(radians, angle);
            }
        } else {
            // With y fixed at 0, atan2 gives 0 for positive x and π for negative x, so -2 gives π
            // and 3 gives 0.
            double radians = Math.atan2(0.0, NumberConversions.toDouble(x));
            arg = new Quantity(radians, angle);
        }
        return arg;
    }

    @Override
    protected Expr transformExpr(Expr d1) {
        Expr val;
        // Zero is tested before the numeric branch, so arg(0) yields plain `IntValue.ZERO` instead
        // of an angle `Quantity`.
        if (NumberConversions.isZero(d1)) {
            val = IntValue.ZERO;
        } else if (d1 instanceof NumericValue) {
            val = transformValue((NumericValue) d1);
        } else {
            val = new Argument(d1);
        }
        return val;
    }

    @Override
    protected LimitValue evaluateWith(LimitValue val, LimitPoint x0) {
        NumericValue z = val.getValue();
        NumericValue arc = this.transformValue(z);
        return new LimitValue(arc);
    }

    @Override
    protected Expr rebuild(Expr expr) {
        if (expr instanceof NumericValue) {
            return transformValue((NumericValue) expr);
        } else {
            return new Argument(expr);
        }
    }

    /**
     * Unlike `rebuild`, this always wraps, even when the operand is numeric.
     */
    @Override
    protected Expr rebuildWith(Expr expr) {
        return new Argument(expr);
    }
}
