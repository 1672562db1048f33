/*
 * Converts an angle to gradians inside an expression tree: a numeric argument is converted at
 * once, a zero argument becomes exact zero, any other expression is kept wrapped in a new
 * instance, and limit values go through the same numeric step.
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
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.units.Quantity;

/**
 * An expression that converts an angle to gradians (400 to the turn). A plain number is read as
 * radians; the result is a plain approximate number.
 */
public class ToGradians extends DelegatingExpr {
    /** gradians in one radian */
    protected static final RealNumber GRADIANS_PER_RADIAN = new RealNumber(200.0 / Math.PI);

    public ToGradians(Expr arg) {
        super("grad", arg);
    }

    public ToGradians(Expr arg, ExprInfo info) {
        super("grad", arg, info);
    }

    @Override
    protected NumericValue transformValue(NumericValue n) throws EvalException {
        RealValue radians;
        // A quantity contributes its argument and a real value is taken as it stands; both are
        // then treated as radians.
        if (n instanceof Quantity) {
            radians = ((Quantity) n).getArgument();
        } else if (n instanceof RealValue) {
            radians = (RealValue) n;
        } else {
            throw new EvalException("Unsupported");
        }
        // Multiplying by 200/π turns π/2 radians into 100 and a full turn of 2π into 400.
        return radians.multiply(GRADIANS_PER_RADIAN);
    }

    @Override
    protected Expr transformExpr(Expr pn) throws EvalException {
        // Zero is caught first so it stays an exact integer zero instead of going through the
        // approximate multiplication.
        if (NumberConversions.isZero(pn)) {
            return IntValue.ZERO;
        }
        return (pn instanceof NumericValue ? transformValue((NumericValue) pn) : new ToGradians(pn));
    }

    @Override
    protected LimitValue evaluateWith(LimitValue n, LimitPoint dir) throws EvalException {
        return new LimitValue(transformValue(n.getValue()));
    }

    @Override
    protected Expr rebuild(Expr pn) {
        return new ToGradians(pn);
    }

    @Override
    protected Expr rebuildWith(Expr pn) {
        return new ToGradians(pn);
    }
}
