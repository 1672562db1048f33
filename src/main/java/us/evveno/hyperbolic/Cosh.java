/*
 * Represents cosh of one argument. Complex values are computed from exponentials, and other values
 * go through Math.cosh as doubles. transformExpr returns a Sinh of the argument, scaled by a given
 * expression. evaluateWith reuses the numeric path for limits.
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
 * A hyperbolic cosine expression.
 */
public class Cosh extends DelegatingExpr
{

    /**
     * Creates a new hyperbolic cosine expression.
     *
     * @param argument
     *             the argument of the cosine
     */
    public Cosh(Expr argument)
    {
        super("cosh", argument);
    }


    /**
     * Same as the one-argument constructor, also passing the info to the superclass.
     */
    public Cosh(Expr argument, ExprInfo info)
    {
        super("cosh", argument, info);
    }


    @Override
    protected NumericValue transformValue(NumericValue value)
    {
        NumericValue result;
        // Complex input uses (e^z + e^-z) / 2. Every other NumericValue is converted to double and
        // returned as a RealNumber, with no near-zero rounding.
        if (value instanceof ComplexNumber) {
            result = ExponentialFunction.EXP_OPERATION.mapTerm(value).add(
                    ExponentialFunction.EXP_OPERATION.mapTerm(value.negateValue())).divide(
                    IntValue.TWO);
        } else {
            // Math.cosh overflows to Infinity once |x| exceeds roughly 710.
            double cosh = Math.cosh(NumberConversions.toDouble(value));
            result = new RealNumber(cosh);
        }
        return result;
    }


    @Override
    protected Expr transformExpr(Expr expr)
    {
        Expr result;
        // A zero expr returns ZERO, and a one expr returns the Sinh node alone. Any other expr
        // multiplies it.
        if (NumberConversions.isZero(expr)) {
            result = IntValue.ZERO;
        } else {
            Sinh sinh = new Sinh(argument);
            result = NumberConversions.isOne(expr) ? sinh : new Product(sinh, expr);
        }
        return result;
    }


    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint point)
    {
        // The limit point is ignored, and the value is evaluated directly.
        return new LimitValue(transformValue(limit.getValue()));
    }


    @Override
    protected Expr rebuild(Expr expr)
    {
        // Both rebuild methods keep only the argument, not this instance's info.
        return new Cosh(expr);
    }


    @Override
    protected Expr rebuildWith(Expr expr)
    {
        return new Cosh(expr);
    }

}
