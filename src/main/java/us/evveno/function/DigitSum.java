package us.evveno.function;

import java.math.BigInteger;

import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;

/**
 * digitsum(n): the sum of the decimal digits of an integer. A value that is not an integer raises
 * EvalException.
 */
public class DigitSum extends IntegerFunction {

    public DigitSum(Expr arg) {
        super("digitsum", arg);
    }

    public DigitSum(Expr arg, ExprInfo info) {
        super("digitsum", arg, info);
    }

    @Override
    protected NumericValue transformInteger(BigInteger n) throws EvalException {
        long sum = 0;
        for (char c : n.abs().toString().toCharArray()) {
            sum += c - '0';
        }
        return new IntValue(sum);
    }

    @Override
    protected Expr rebuildWith(Expr arg) {
        return new DigitSum(arg);
    }
}
