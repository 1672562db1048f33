/*
 * Represents arsech of one argument. transformValue evaluates a log built on the reciprocal of x.
 * transformExpr builds a tree from the argument, scaled by a given expression. evaluateWith treats
 * a zero limit by side before using the numeric formula.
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
 * An inverse hyperbolic secant expression.
 */
public class ArcSech extends DelegatingExpr
{

    /**
     * Creates a new inverse hyperbolic secant expression.
     *
     * @param argument
     *             the argument of the function
     */
    public ArcSech(Expr argument)
    {
        super("arsech", argument);
    }


    /**
     * Same as the one-argument constructor, also passing the info to the superclass.
     */
    public ArcSech(Expr argument, ExprInfo info)
    {
        super("arsech", argument, info);
    }


    @Override
    protected NumericValue transformValue(NumericValue value)
    {
        // Computes ln(sqrt(1/x + 1) * sqrt(1/x - 1) + 1/x). For x = 1 the inverse is 1 and the
        // second radicand is 0, so the log receives 0 + 1. For x above 1 that radicand is
        // negative.
        NumericValue inverse = IntValue.ONE.divide(value);
        NumericValue sqrtPlus = new SqrtFunction(inverse.add(IntValue.ONE)).evaluateRelation((CalcContext) null);
        NumericValue sqrtMinus = new SqrtFunction(inverse.subtract(IntValue.ONE)).evaluateRelation((CalcContext) null);
        return NaturalLog.logOperation.mapTerm(sqrtPlus.multiply(sqrtMinus).add(inverse));
    }


    @Override
    protected Expr transformExpr(Expr expr)
    {
        Expr result;
        if (NumberConversions.isZero(expr)) {
            result = IntValue.ZERO;
        } else {
            // The (argument + 1) node is built once and used both in the outer product and inside
            // the root's radicand.
            Plus plus = new Plus(argument, IntValue.ONE);
            AdditiveExpr sum = new AdditiveExpr(IntValue.ONE.negate(),
                    new Product(new Product(argument, plus), new SqrtFunction(new AdditiveExpr(
                            new SubtractNode(IntValue.ONE, argument), plus))));
            // A zero expr yields ZERO, a one expr yields the tree alone, and any other expr
            // multiplies the tree.
            result = NumberConversions.isOne(expr) ? sum : new Product(sum, expr);
        }
        return result;
    }


    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint point)
    {
        NumericValue value = limit.getValue();
        // At zero the reciprocal cannot be taken. Approaching from the right returns positive
        // infinity, and from the left returns UNDEFINED.
        if (NumberConversions.isZero(value)) {
            return point.isRight() ? LimitValue.POSITIVE_INFINITY : LimitValue.UNDEFINED;
        }
        return new LimitValue(transformValue(value));
    }


    @Override
    protected Expr rebuild(Expr expr)
    {
        // Rebuilt instances keep only the argument, not this instance's info.
        return new ArcSech(expr);
    }


    @Override
    protected Expr rebuildWith(Expr expr)
    {
        return new ArcSech(expr);
    }

}
