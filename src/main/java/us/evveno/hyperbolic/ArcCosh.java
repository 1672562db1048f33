/*
 * Represents arcosh of one argument as a DelegatingExpr. transformValue evaluates a logarithm of a
 * square-root expression on numbers. transformExpr builds a new tree from the argument, scaled by
 * a given expression. evaluateWith runs limit values through the same numeric formula.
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
import us.evveno.function.Product;
import us.evveno.function.SqrtFunction;
import us.evveno.function.SubtractNode;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;

/**
 * An inverse hyperbolic cosine expression.
 */
public class ArcCosh extends DelegatingExpr
{

    /**
     * Creates a new inverse hyperbolic cosine expression.
     *
     * @param argument
     *             the argument of the function
     */
    public ArcCosh(Expr argument)
    {
        super("arcosh", argument);
    }


    /**
     * Same as the one-argument constructor, but also hands the given info to the superclass.
     */
    public ArcCosh(Expr argument, ExprInfo info)
    {
        super("arcosh", argument, info);
    }


    @Override
    protected NumericValue transformValue(NumericValue value)
    {
        // Computes ln(sqrt(x+1) * sqrt(x-1) + x), evaluating each root with a null context. For x
        // = 1 the second radicand is 0, so the log receives the root product plus 1.
        NumericValue sqrtPlus = new SqrtFunction(value.add(IntValue.ONE)).evaluateRelation((CalcContext) null);
        NumericValue sqrtMinus = new SqrtFunction(value.subtract(IntValue.ONE)).evaluateRelation((CalcContext) null);
        return NaturalLog.logOperation.mapTerm(sqrtPlus.multiply(sqrtMinus).add(value));
    }


    @Override
    protected Expr transformExpr(Expr expr)
    {
        Expr result;
        // A zero expr short-circuits to IntValue.ZERO without building any tree. A one expr
        // returns the built sum alone instead of wrapping it in a Product.
        if (NumberConversions.isZero(expr)) {
            result = IntValue.ZERO;
        } else {
            AdditiveExpr sum = new AdditiveExpr(IntValue.ONE, new Product(
                    new SqrtFunction(new SubtractNode(argument, IntValue.ONE)),
                    new SqrtFunction(new Plus(argument, IntValue.ONE))));
            result = NumberConversions.isOne(expr) ? sum : new Product(sum, expr);
        }
        return result;
    }


    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint point)
    {
        // The limit point is ignored, so both sides and every limit value take the plain numeric
        // formula.
        return new LimitValue(transformValue(limit.getValue()));
    }


    @Override
    protected Expr rebuild(Expr expr)
    {
        // Both rebuild methods make a fresh ArcCosh from the argument only, so this instance's
        // info is not carried over.
        return new ArcCosh(expr);
    }


    @Override
    protected Expr rebuildWith(Expr expr)
    {
        return new ArcCosh(expr);
    }

}
