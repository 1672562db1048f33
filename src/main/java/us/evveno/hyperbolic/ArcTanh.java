/*
 * Represents artanh of one argument. transformValue computes half the log of (1+x)/(1-x).
 * transformExpr builds a tree from the argument, scaled by a given expression. evaluateWith feeds
 * every limit value through the numeric formula.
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
 * An inverse hyperbolic tangent expression.
 */
public class ArcTanh extends DelegatingExpr
{

    /**
     * Creates a new inverse hyperbolic tangent expression.
     *
     * @param argument
     *             the argument of the function
     */
    public ArcTanh(Expr argument)
    {
        super("artanh", argument);
    }


    /**
     * Same as the one-argument constructor, also passing the info to the superclass.
     */
    public ArcTanh(Expr argument, ExprInfo info)
    {
        super("artanh", argument, info);
    }


    @Override
    protected NumericValue transformValue(NumericValue value)
    {
        // The divisor is built as -x + 1, that is, 1 - x. Example: x = 0.5 gives 1.5 / 0.5 = 3 and
        // result ln(3)/2. At x = 1 the divisor is zero.
        NumericValue ratio = value.add(IntValue.ONE).divide(value.negateValue().add(IntValue.ONE));
        return NaturalLog.logOperation.mapTerm(ratio).divide(IntValue.TWO);
    }


    @Override
    protected Expr transformExpr(Expr expr)
    {
        Expr result;
        if (NumberConversions.isZero(expr)) {
            result = IntValue.ZERO;
        } else {
            // The tree pairs ONE with (1 - argument^2) in an AdditiveExpr. A zero expr
            // short-circuits to ZERO, and a one expr leaves the tree unwrapped.
            AdditiveExpr sum = new AdditiveExpr(IntValue.ONE, new SubtractNode(
                    IntValue.ONE, new PowerNode(argument, IntValue.TWO)));
            result = NumberConversions.isOne(expr) ? sum : new Product(sum, expr);
        }
        return result;
    }


    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint point)
    {
        // The point is ignored and no value is special-cased, so a limit at 1 goes straight into
        // the division above.
        return new LimitValue(transformValue(limit.getValue()));
    }


    @Override
    protected Expr rebuild(Expr expr)
    {
        // Both rebuild methods keep only the argument, not this instance's info.
        return new ArcTanh(expr);
    }


    @Override
    protected Expr rebuildWith(Expr expr)
    {
        return new ArcTanh(expr);
    }

}
