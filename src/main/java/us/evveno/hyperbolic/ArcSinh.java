/*
 * Represents arsinh of one argument. transformValue evaluates ln(sqrt(x^2 + 1) + x). transformExpr
 * builds a tree from the argument, scaled by a given expression. evaluateWith applies the numeric
 * formula to any limit value.
 */
package us.evveno.hyperbolic;

import us.evveno.expr.CalcContext;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.display.ExprInfo;
import us.evveno.function.AdditiveExpr;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.function.NaturalLog;
import us.evveno.function.Plus;
import us.evveno.function.PowerNode;
import us.evveno.function.Product;
import us.evveno.function.SqrtFunction;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;

/**
 * An inverse hyperbolic sine expression.
 */
public class ArcSinh extends DelegatingExpr
{

    /**
     * Creates a new inverse hyperbolic sine expression.
     *
     * @param argument
     *             the argument of the function
     */
    public ArcSinh(Expr argument)
    {
        super("arsinh", argument);
    }


    /**
     * Same as the one-argument constructor, also passing the info to the superclass.
     */
    public ArcSinh(Expr argument, ExprInfo info)
    {
        super("arsinh", argument, info);
    }


    @Override
    protected NumericValue transformValue(NumericValue value)
    {
        // For real x the radicand x*x + 1 is at least 1. At x = 0 it is 1, and the log receives
        // the root of 1 plus 0.
        NumericValue root = new SqrtFunction(value.multiply(value).add(IntValue.ONE)).evaluateRelation((CalcContext) null);
        return NaturalLog.logOperation.mapTerm(root.add(value));
    }


    @Override
    protected Expr transformExpr(Expr expr)
    {
        Expr result;
        // A zero expr skips building the sqrt(argument^2 + 1) tree entirely. A one expr returns
        // that tree without a Product around it.
        if (NumberConversions.isZero(expr)) {
            result = IntValue.ZERO;
        } else {
            AdditiveExpr sum = new AdditiveExpr(IntValue.ONE,
                    new SqrtFunction(new Plus(new PowerNode(argument, IntValue.TWO), IntValue.ONE)));
            result = NumberConversions.isOne(expr) ? sum : new Product(sum, expr);
        }
        return result;
    }


    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint point)
    {
        // The point is ignored, and no limit value is special-cased.
        return new LimitValue(transformValue(limit.getValue()));
    }


    @Override
    protected Expr rebuild(Expr expr)
    {
        // Both rebuild methods keep only the argument, not this instance's info.
        return new ArcSinh(expr);
    }


    @Override
    protected Expr rebuildWith(Expr expr)
    {
        return new ArcSinh(expr);
    }

}
