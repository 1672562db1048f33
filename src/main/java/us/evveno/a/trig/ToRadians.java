/*
 * Converts a numeric angle to a radian Quantity. An existing Quantity is converted from its own
 * unit, a bare real is taken as already in radians, and anything else raises EvalException.
 * Non-numeric arguments stay wrapped in a ToRadians node until they evaluate to a number.
 */
package us.evveno.a.trig;

import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.units.AngleMeasure;
import us.evveno.units.Quantity;

/**
 * An expression that converts angles to radians
 *
 */
public class ToRadians extends DelegatingExpr {
    public ToRadians(Expr arg) {
        super("rad", arg);
    }

    public ToRadians(Expr arg, ExprInfo info) {
        super("rad", arg, info);
    }

    @Override
    protected NumericValue transformValue(NumericValue n) throws EvalException {
        Quantity q;
        if (n instanceof Quantity) {
            q = (Quantity) n;
        } else if (n instanceof RealValue) {
            // A bare real such as 2 becomes a Quantity of 2 radians, so the conversion below only
            // gives it the radian unit.
            q = new Quantity((RealValue) n, AngleMeasure.RADIAN);
        } else {
            throw new EvalException("Unsupported");
        }

        q = q.convertTo(AngleMeasure.RADIAN);
        // The converted value is flagged inexact.
        q.setExact(false);
        return q;
    }

    @Override
    protected Expr transformExpr(Expr pn) throws EvalException {
        // Zero maps to a unitless IntValue zero rather than to a Quantity.
        if (NumberConversions.isZero(pn)) {
            return IntValue.ZERO;
        }
        return (pn instanceof NumericValue ? transformValue((NumericValue) pn) : new ToRadians(pn));
    }

    @Override
    protected LimitValue evaluateWith(LimitValue n, LimitPoint dir) throws EvalException {
        // The direction is unused, and the limit value is converted like any other number.
        return new LimitValue(transformValue(n.getValue()));
    }

    @Override
    protected Expr rebuild(Expr pn) {
        // New nodes are built without any ExprInfo.
        return new ToRadians(pn);
    }

    @Override
    protected Expr rebuildWith(Expr pn) {
        return new ToRadians(pn);
    }
}
