/*
 * Represents coth of one argument. Complex values are computed from e^(2z), and real values use
 * the reciprocal of Math.tanh. transformExpr builds a negated square of Csch of the argument,
 * scaled by a given expression. evaluateWith returns a signed infinity for a zero limit and
 * otherwise evaluates the value.
 */
package us.evveno.hyperbolic;

import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.display.ExprInfo;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.ExponentialFunction;
import us.evveno.function.Expr;
import us.evveno.function.Negation;
import us.evveno.function.Power;
import us.evveno.function.Product;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;

/**
 * A hyperbolic cotangent expression.
 */
public class Coth extends DelegatingExpr
{

    /**
     * Creates a new hyperbolic cotangent expression.
     *
     * @param argument
     *             the argument of the cotangent
     */
    public Coth(Expr argument)
    {
        super("coth", argument);
    }


    /**
     * Same as the one-argument constructor, also passing the info to the superclass.
     */
    public Coth(Expr argument, ExprInfo info)
    {
        super("coth", argument, info);
    }


    @Override
    protected NumericValue transformValue(NumericValue value)
    {
        NumericValue result;
        if (value instanceof ComplexNumber) {
            // e^(2z) is computed once and used in both parts of (e^(2z) + 1) / (e^(2z) - 1).
            NumericValue exp2x = ExponentialFunction.EXP_OPERATION.mapTerm(value.multiply(IntValue.TWO));
            result = exp2x.add(IntValue.ONE).divide(exp2x.subtract(IntValue.ONE));
        } else {
            // At x = 0 Math.tanh returns 0.0, so the double division gives Infinity rather than
            // throwing. An input of -0.0 gives -Infinity.
            double reciprocal = 1.0 / Math.tanh(NumberConversions.toDouble(value));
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
            // The Negation wraps a Power of Csch(argument) to 2. A zero expr skips this and
            // returns ZERO, and a one expr returns it unwrapped.
            Negation negation = new Negation(new Power(new Csch(argument), IntValue.TWO));
            result = NumberConversions.isOne(expr) ? negation : new Product(negation, expr);
        }
        return result;
    }


    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint point)
    {
        NumericValue value = limit.getValue();
        // Zero is caught here so the infinity's sign follows the side of approach instead of the
        // sign of the zero in the real branch.
        if (NumberConversions.isZero(value)) {
            return point.isRight() ? LimitValue.POSITIVE_INFINITY : LimitValue.NEGATIVE_INFINITY;
        }
        return new LimitValue(transformValue(value));
    }


    @Override
    protected Expr rebuild(Expr expr)
    {
        // Both rebuild methods keep only the argument, not this instance's info.
        return new Coth(expr);
    }


    @Override
    protected Expr rebuildWith(Expr expr)
    {
        return new Coth(expr);
    }

}
