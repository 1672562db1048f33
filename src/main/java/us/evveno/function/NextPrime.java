package us.evveno.function;

import java.math.BigInteger;

import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;

/**
 * nextprime(n): the smallest prime greater than an integer n (2 for n below 2). A value that is
 * not an integer raises EvalException.
 */
public class NextPrime extends IntegerFunction {

    public NextPrime(Expr arg) {
        super("nextprime", arg);
    }

    public NextPrime(Expr arg, ExprInfo info) {
        super("nextprime", arg, info);
    }

    @Override
    protected NumericValue transformInteger(BigInteger n) throws EvalException {
        return new IntValue(n.signum() < 0 ? BigInteger.TWO : n.nextProbablePrime());
    }

    @Override
    protected Expr rebuildWith(Expr arg) {
        return new NextPrime(arg);
    }
}
