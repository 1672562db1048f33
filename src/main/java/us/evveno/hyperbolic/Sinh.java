/*
 * Represents sinh of one argument. Complex values are computed from exponentials, and real values
 * use Math.sinh with tiny results rounded to zero. transformExpr returns a Cosh of the argument,
 * scaled by a given expression. evaluateWith evaluates limit values directly.
 */
package us.evveno.hyperbolic;

import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.display.ExprInfo;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.ExponentialFunction;
import us.evveno.function.Expr;
import us.evveno.function.Product;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;

/**
 * A hyperbolic sine expression.
 */
public class Sinh extends DelegatingExpr
{

    /**
     * Creates a new hyperbolic sine expression.
     *
     * @param argument
     *             the argument of the sine
     */
    public Sinh(Expr argument)
    {
        super("sinh", argument);
    }


    /**
     * Same as the one-argument constructor, also passing the info to the superclass.
     */
    public Sinh(Expr argument, ExprInfo info)
    {
        super("sinh", argument, info);
    }


    @Override
    protected NumericValue transformValue(NumericValue value)
    {
        NumericValue result;
        // Complex input uses (e^z - e^-z) / 2. Every other NumericValue goes through the double
        // path below.
        if (value instanceof ComplexNumber) {
            result = ExponentialFunction.EXP_OPERATION.mapTerm(value).subtract(
                    ExponentialFunction.EXP_OPERATION.mapTerm(value.negateValue())).divide(
                    IntValue.TWO);
        } else {
            double sinh = Math.sinh(NumberConversions.toDouble(value));
            // Results under 1e-14 in magnitude become 0.0. For example, x = 1e-15 gives sinh of
            // about 1e-15, stored as 0.0, and an input of -0.0 also yields 0.0.
            result = new RealNumber(Math.abs(sinh) < 1e-14 ? 0.0 : sinh);
        }
        return result;
    }


    @Override
    protected Expr transformExpr(Expr expr)
    {
        Expr result;
        // A zero expr returns ZERO, and a one expr returns the Cosh node alone. Any other expr
        // multiplies it.
        if (NumberConversions.isZero(expr)) {
            result = IntValue.ZERO;
        } else {
            Cosh cosh = new Cosh(argument);
            result = NumberConversions.isOne(expr) ? cosh : new Product(cosh, expr);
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
        return new Sinh(expr);
    }


    @Override
    protected Expr rebuildWith(Expr expr)
    {
        return new Sinh(expr);
    }

}
