package us.evveno.function;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.algebra.exprs.BracketList;
import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

/**
 * factors(n): the list of the prime factors of an integer, each as often as it divides it. A value
 * that is not an integer raises EvalException.
 */
public class PrimeFactors extends DelegatingExpr {

    public PrimeFactors(Expr arg) {
        super("factors", arg);
    }

    public PrimeFactors(Expr arg, ExprInfo info) {
        super("factors", arg, info);
    }

    @Override
    protected NumericValue transformValue(NumericValue value) throws EvalException {
        if (!NumberConversions.isInteger(value)) {
            throw new EvalException("Not an integer");
        }
        BigInteger n = NumberConversions.toInteger(value).getValue6();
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
        return arg instanceof NumericValue ? transformValue((NumericValue) arg) : new PrimeFactors(arg);
    }

    @Override
    protected Expr rebuildWith(Expr arg) {
        return new PrimeFactors(arg);
    }
}
