/*
 * Represents arcoth of one argument. transformValue computes half the log of (x+1)/(x-1).
 * transformExpr builds a tree from the argument, scaled by a given expression. evaluateWith
 * handles numeric and infinite limits before falling back to the numeric formula.
 */
package us.evveno.hyperbolic;

import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.display.ExprInfo;
import us.evveno.function.AdditiveExpr;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.function.NaturalLog;
import us.evveno.function.PowerNode;
import us.evveno.function.Product;
import us.evveno.function.SubtractNode;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;

/**
 * An inverse hyperbolic cotangent expression.
 */
public class ArcCoth extends DelegatingExpr
{

    /**
     * Creates a new inverse hyperbolic cotangent expression.
     *
     * @param argument
     *             the argument of the function
     */
    public ArcCoth(Expr argument)
    {
        super("arcoth", argument);
    }


    /**
     * Same as the one-argument constructor, also passing the info to the superclass.
     */
    public ArcCoth(Expr argument, ExprInfo info)
    {
        super("arcoth", argument, info);
    }


    @Override
    protected NumericValue transformValue(NumericValue value)
    {
        // Example: x = 3 gives ratio 4/2 = 2 and result ln(2)/2. At x = 1 the divisor is zero.
        NumericValue ratio = value.add(IntValue.ONE).divide(value.subtract(IntValue.ONE));
        return NaturalLog.logOperation.mapTerm(ratio).divide(IntValue.TWO);
    }


    @Override
    protected Expr transformExpr(Expr expr)
    {
        Expr result;
        if (NumberConversions.isZero(expr)) {
            result = IntValue.ZERO;
        } else {
            // The tree is an AdditiveExpr of ONE and (1 - argument^2). A zero expr yields ZERO,
            // and a one expr yields this tree unwrapped.
            AdditiveExpr sum = new AdditiveExpr(IntValue.ONE, new SubtractNode(
                    IntValue.ONE, new PowerNode(argument, IntValue.TWO)));
            result = NumberConversions.isOne(expr) ? sum : new Product(sum, expr);
        }
        return result;
    }


    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint point)
    {
        NumericValue value = limit.getValue();
        // Branch order matters. A numeric limit returns an infinity signed by the side of the
        // point, with right giving positive. An infinite limit returns a zero carrying the limit's
        // sign. Only limits that are neither numeric nor infinite reach transformValue.
        if (limit.isNumeric()) {
            return point.isRight() ? LimitValue.POSITIVE_INFINITY : LimitValue.NEGATIVE_INFINITY;
        } else if (limit.isInfinite()) {
            return (limit.getSignum() < 0) ? LimitValue.NEGATIVE_ZERO : LimitValue.POSITIVE_ZERO;
        }
        return new LimitValue(transformValue(value));
    }


    @Override
    protected Expr rebuild(Expr expr)
    {
        // Rebuilt instances keep only the argument, not this instance's info.
        return new ArcCoth(expr);
    }


    @Override
    protected Expr rebuildWith(Expr expr)
    {
        return new ArcCoth(expr);
    }

}
