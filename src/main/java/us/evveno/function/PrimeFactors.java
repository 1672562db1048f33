package us.evveno.function;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.algebra.exprs.BracketList;
import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;

/**
 * factors(n): the list of the prime factors of an integer, each as often as it divides it. A value
 * that is not an integer raises EvalException.
 */
public class PrimeFactors extends IntegerFunction {

    public PrimeFactors(Expr arg) {
        super("factors", arg);
    }

    public PrimeFactors(Expr arg, ExprInfo info) {
        super("factors", arg, info);
    }

    @Override
    protected NumericValue transformInteger(BigInteger n) throws EvalException {
        if (n.signum() <= 0) {
            throw new EvalException("Not a positive integer");
        }
        List<NumericValue> factors = new ArrayList<>();
        BigInteger p = BigInteger.TWO;
        // trial division: each prime is divided out before the next one is tried
        while (p.multiply(p).compareTo(n) <= 0) {
            while (n.mod(p).signum() == 0) {
                factors.add(new IntValue(p));
                n = n.divide(p);
            }
            p = p.nextProbablePrime();
        }
        if (n.compareTo(BigInteger.ONE) > 0) {
            factors.add(new IntValue(n));
        }
        return new BracketList(factors);
    }

    @Override
    protected Expr rebuildWith(Expr arg) {
        return new PrimeFactors(arg);
    }
}
