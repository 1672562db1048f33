package us.evveno.function;

import java.math.BigInteger;

import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

/**
 * nextprime(n): the smallest prime greater than an integer n (2 for n below 2). A value that is
 * not an integer raises EvalException.
 */
public class NextPrime extends DelegatingExpr {

    public NextPrime(Expr arg) {
        super("nextprime", arg);
    }

    public NextPrime(Expr arg, ExprInfo info) {
        super("nextprime", arg, info);
    }

    @Override
    protected NumericValue transformValue(NumericValue value) throws EvalException {
        if (!NumberConversions.isInteger(value)) {
            throw new EvalException("Not an integer");
        }
        BigInteger n = NumberConversions.toInteger(value).getValue6();
        return new IntValue(n.signum() < 0 ? BigInteger.TWO : n.nextProbablePrime());
    }

    @Override
    protected Expr transformExpr(Expr arg) throws EvalException {
        // a step function of integers has no derivative
        throw new EvalException("Cannot derive");
    }

    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint point) throws EvalException {
        return new LimitValue(transformValue(limit.getValue()));
    }

    @Override
    protected Expr rebuild(Expr arg) throws EvalException {
        return arg instanceof NumericValue ? transformValue((NumericValue) arg) : new NextPrime(arg);
    }

    @Override
    protected Expr rebuildWith(Expr arg) {
        return new NextPrime(arg);
    }
}
