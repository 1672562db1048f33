/*
 * Represents tanh of one argument. Complex values are computed from e^(2z), and real values use
 * Math.tanh with tiny results rounded to zero. transformExpr returns the square of Sech of the
 * argument, scaled by a given expression. evaluateWith evaluates limit values directly.
 */
package us.evveno.hyperbolic;

import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.display.ExprInfo;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.ExponentialFunction;
import us.evveno.function.Expr;
import us.evveno.function.Power;
import us.evveno.function.Product;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;

/**
 * A hyperbolic tangent expression.
 */
public class Tanh extends DelegatingExpr
{

    /**
     * Creates a new hyperbolic tangent expression.
     *
     * @param argument
     *             the argument of the tangent
     */
    public Tanh(Expr argument)
    {
        super("tanh", argument);
    }


    /**
     * Same as the one-argument constructor, also passing the info to the superclass.
     */
    public Tanh(Expr argument, ExprInfo info)
    {
        super("tanh", argument, info);
    }


    @Override
    protected NumericValue transformValue(NumericValue value)
    {
        NumericValue result;
        if (value instanceof ComplexNumber) {
            // e^(2z) is computed once and used in both parts of (e^(2z) - 1) / (e^(2z) + 1).
            NumericValue exp2x = ExponentialFunction.EXP_OPERATION.mapTerm(value.multiply(IntValue.TWO));
            result = exp2x.subtract(IntValue.ONE).divide(exp2x.add(IntValue.ONE));
        } else {
            double tanh = Math.tanh(NumberConversions.toDouble(value));
            // Math.tanh stays within -1 and 1 and does not overflow for large |x|. Results under
            // 1e-14 in magnitude become 0.0; for example, x = 1e-15 yields 0.0.
            result = new RealNumber(Math.abs(tanh) < 1e-14 ? 0.0 : tanh);
        }
        return result;
    }


    @Override
    protected Expr transformExpr(Expr expr)
    {
        Expr result;
        if (NumberConversions.isZero(expr)) {
            result = IntValue.ZERO;
        } else {
            // A zero expr skips building the Sech power and returns ZERO. A one expr returns the
            // Power without a Product.
            Power power = new Power(new Sech(argument), IntValue.TWO);
            result = NumberConversions.isOne(expr) ? power : new Product(power, expr);
        }
        return result;
    }


    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint point)
    {
        // The limit point is ignored, so every limit value takes the numeric path.
        return new LimitValue(transformValue(limit.getValue()));
    }


    @Override
    protected Expr rebuild(Expr expr)
    {
        // Both rebuild methods keep only the argument, not this instance's info.
        return new Tanh(expr);
    }


    @Override
    protected Expr rebuildWith(Expr expr)
    {
        return new Tanh(expr);
    }

}
