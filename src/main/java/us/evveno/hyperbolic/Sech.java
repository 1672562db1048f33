/*
 * Represents sech of one argument. Complex values are computed as 2 over a sum of exponentials,
 * and real values use the reciprocal of Math.cosh. transformExpr builds the negated product of
 * Sech and Tanh of the argument, scaled by a given expression. evaluateWith evaluates limit values
 * directly.
 */
package us.evveno.hyperbolic;

import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.display.ExprInfo;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.ExponentialFunction;
import us.evveno.function.Expr;
import us.evveno.function.Negation;
import us.evveno.function.Product;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;

/**
 * A hyperbolic secant expression.
 */
public class Sech extends DelegatingExpr
{

    /**
     * Creates a new hyperbolic secant expression.
     *
     * @param argument
     *             the argument of the function
     */
    public Sech(Expr argument)
    {
        super("sech", argument);
    }


    /**
     * Same as the one-argument constructor, also passing the info to the superclass.
     */
    public Sech(Expr argument, ExprInfo info)
    {
        super("sech", argument, info);
    }


    @Override
    protected NumericValue transformValue(NumericValue value)
    {
        NumericValue result;
        if (value instanceof ComplexNumber) {
            // Both exponentials are computed, and the numerator 2 is built as a ComplexNumber from
            // TWO and ZERO, giving 2 / (e^z + e^-z).
            NumericValue expPositive = ExponentialFunction.EXP_OPERATION.mapTerm(value);
            NumericValue expNegative = ExponentialFunction.EXP_OPERATION.mapTerm(value.negateValue());
            result = new ComplexNumber(IntValue.TWO, IntValue.ZERO).divide(expPositive.add(expNegative));
        } else {
            // Math.cosh is at least 1 for finite x, so this divisor is never zero. x = 0 gives
            // 1.0, and |x| above roughly 710 makes cosh Infinity and the result 0.0.
            double reciprocal = 1.0 / Math.cosh(NumberConversions.toDouble(value));
            result = new RealNumber(reciprocal);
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
            // A zero expr returns ZERO, a one expr returns the negation alone, and any other expr
            // multiplies it.
            Negation negation = new Negation(new Product(new Sech(argument), new Tanh(argument)));
            result = NumberConversions.isOne(expr) ? negation : new Product(negation, expr);
        }
        return result;
    }


    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint point)
    {
        // The point is ignored. A zero limit value evaluates to 1.0 through the real branch.
        return new LimitValue(transformValue(limit.getValue()));
    }


    @Override
    protected Expr rebuild(Expr expr)
    {
        // Both rebuild methods keep only the argument, not this instance's info.
        return new Sech(expr);
    }


    @Override
    protected Expr rebuildWith(Expr expr)
    {
        return new Sech(expr);
    }

}
