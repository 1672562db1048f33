/*
 * Represents arcsch of one argument. transformValue evaluates ln(sqrt(1/x^2 + 1) + 1/x) on
 * numbers. transformExpr builds a tree from the argument, scaled by a given expression.
 * evaluateWith guards the zero limit before using the same formula.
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
import us.evveno.function.PowerNode;
import us.evveno.function.Plus;
import us.evveno.function.Product;
import us.evveno.function.SqrtFunction;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;

/**
 * An inverse hyperbolic cosecant expression.
 */
public class ArcCsch extends DelegatingExpr
{

    /**
     * Creates a new inverse hyperbolic cosecant expression.
     *
     * @param argument
     *             the argument of the function
     */
    public ArcCsch(Expr argument)
    {
        super("arcsch", argument);
    }


    /**
     * Same as the one-argument constructor, also passing the info to the superclass.
     */
    public ArcCsch(Expr argument, ExprInfo info)
    {
        super("arcsch", argument, info);
    }


    @Override
    protected NumericValue transformValue(NumericValue value)
    {
        // The reciprocal is taken once and reused in both the radicand and the log argument.
        // Example: x = 1 gives inverse 1 and radicand 1*1 + 1 = 2.
        NumericValue inverse = IntValue.ONE.divide(value);
        NumericValue root = new SqrtFunction(inverse.multiply(inverse).add(IntValue.ONE)).evaluateRelation((CalcContext) null);
        return NaturalLog.logOperation.mapTerm(root.add(inverse));
    }


    @Override
    protected Expr transformExpr(Expr expr)
    {
        Expr result;
        if (NumberConversions.isZero(expr)) {
            result = IntValue.ZERO;
        } else {
            // The squared-argument node is built once and shared by both places it appears in the
            // tree.
            PowerNode pow = new PowerNode(argument, IntValue.TWO);
            result = new AdditiveExpr(IntValue.ONE.negate(), new Product(pow,
                    new SqrtFunction(new Plus(IntValue.ONE, new AdditiveExpr(IntValue.ONE, pow)))));
            // A one expr leaves the tree unwrapped, and any other nonzero expr multiplies it.
            if (!NumberConversions.isOne(expr)) {
                result = new Product(result, expr);
            }
        }
        return result;
    }


    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint point)
    {
        NumericValue value = limit.getValue();
        // A zero value would make 1/x a division by zero. It instead returns an infinity signed by
        // the side: right gives positive, left gives negative.
        if (NumberConversions.isZero(value)) {
            return point.isRight() ? LimitValue.POSITIVE_INFINITY : LimitValue.NEGATIVE_INFINITY;
        }
        return new LimitValue(transformValue(value));
    }


    @Override
    protected Expr rebuild(Expr expr)
    {
        // Rebuilt instances keep only the argument, not this instance's info.
        return new ArcCsch(expr);
    }


    @Override
    protected Expr rebuildWith(Expr expr)
    {
        return new ArcCsch(expr);
    }

}
