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
 * digitsum(n): the sum of the decimal digits of an integer. A value that is not an integer raises
 * EvalException.
 */
public class DigitSum extends DelegatingExpr {

    public DigitSum(Expr arg) {
        super("digitsum", arg);
    }

    public DigitSum(Expr arg, ExprInfo info) {
        super("digitsum", arg, info);
    }

    @Override
    protected NumericValue transformValue(NumericValue value) throws EvalException {
        if (!NumberConversions.isInteger(value)) {
            throw new EvalException("Not an integer");
        }
        BigInteger n = NumberConversions.toInteger(value).getValue6().abs();
        long sum = 0;
        for (char c : n.toString().toCharArray()) {
            sum += c - '0';
        }
        return new IntValue(sum);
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
        return arg instanceof NumericValue ? transformValue((NumericValue) arg) : new DigitSum(arg);
    }

    @Override
    protected Expr rebuildWith(Expr arg) {
        return new DigitSum(arg);
    }
}
