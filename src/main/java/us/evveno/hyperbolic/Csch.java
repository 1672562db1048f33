/*
 * Represents csch of one argument. Complex values are computed as 2 over a difference of
 * exponentials, and real values use the reciprocal of Math.sinh. transformExpr builds the negated
 * product of Csch and Coth of the argument, scaled by a given expression. evaluateWith gives a
 * signed infinity at a zero limit.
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
 * A hyperbolic cosecant expression.
 */
public class Csch extends DelegatingExpr
{

    /**
     * Creates a new hyperbolic cosecant expression.
     *
     * @param argument
     *             the argument of the function
     */
    public Csch(Expr argument)
    {
        super("csch", argument);
    }


    /**
     * Same as the one-argument constructor, also passing the info to the superclass.
     */
    public Csch(Expr argument, ExprInfo info)
    {
        super("csch", argument, info);
    }


    @Override
    protected NumericValue transformValue(NumericValue value)
    {
        NumericValue result;
        if (value instanceof ComplexNumber) {
            // Both exponentials are computed, and the numerator 2 is built as a ComplexNumber from
            // TWO and ZERO, giving 2 / (e^z - e^-z).
            NumericValue expPositive = ExponentialFunction.EXP_OPERATION.mapTerm(value);
            NumericValue expNegative = ExponentialFunction.EXP_OPERATION.mapTerm(value.negateValue());
            result = new ComplexNumber(IntValue.TWO, IntValue.ZERO).divide(expPositive.subtract(expNegative));
        } else {
            // x = 0 gives 1.0 / 0.0 = Infinity in double arithmetic. Large |x| makes Math.sinh
            // overflow, so the result becomes 0.0 or -0.0.
            double reciprocal = 1.0 / Math.sinh(NumberConversions.toDouble(value));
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
            // A zero expr returns ZERO without building the Csch/Coth product. A one expr returns
            // the negation alone.
            Negation negation = new Negation(new Product(new Csch(argument), new Coth(argument)));
            result = NumberConversions.isOne(expr) ? negation : new Product(negation, expr);
        }
        return result;
    }


    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint point)
    {
        NumericValue value = limit.getValue();
        // A zero value is resolved by side: right gives positive infinity, left gives negative
        // infinity. This avoids the real branch, whose sign would follow the zero itself.
        if (NumberConversions.isZero(value)) {
            return point.isRight() ? LimitValue.POSITIVE_INFINITY : LimitValue.NEGATIVE_INFINITY;
        }
        return new LimitValue(transformValue(value));
    }


    @Override
    protected Expr rebuild(Expr expr)
    {
        // Both rebuild methods keep only the argument, not this instance's info.
        return new Csch(expr);
    }


    @Override
    protected Expr rebuildWith(Expr expr)
    {
        return new Csch(expr);
    }

}
