/*
 * Computes floor. Numeric arguments are rounded down at once, and symbolic ones stay wrapped in a
 * new Floor node. One-sided limits account for the jump at each integer. The shared floorOperation
 * supplies the rounding that transformValue applies.
 */
package us.evveno.function;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

/**
 * Represents the floor() function.
 *
 */
public class Floor extends DelegatingExpr {

    public static final RoundingFunction floorOperation = new RoundingFunction() {
        public BigInteger roundToInteger(BigDecimal value) {
            return value.setScale(0, RoundingMode.FLOOR).toBigInteger();
        }

        // BigInteger division truncates toward zero, and the remainder takes the dividend's sign,
        // so a negative remainder means the truncated quotient sits one above the floor; for -7
        // and 2 the quotient -3 with remainder -1 becomes -4.
        public BigInteger divideRounded(BigInteger a, BigInteger b) {
            BigInteger[] q = a.divideAndRemainder(b);
            if (q[1].signum() < 0)
                q[0] = q[0].subtract(BigInteger.ONE);
            return q[0];
        }
    };

	public Floor(Expr arg) {
		super("floor", arg);
	}

	public Floor(Expr arg, ExprInfo exprInfo) {
		super("floor", arg, exprInfo);
	}

    @Override
    protected NumericValue transformValue(NumericValue value) {
        return floorOperation.mapTerm(value);
    }

    @Override
    protected Expr transformExpr(Expr expr) throws EvalException {
        // Only a zero expression is accepted, giving zero; any other input throws "Cannot derive".
        if (NumberConversions.isZero(expr))
            return IntValue.ZERO;
        else
            throw new EvalException("Cannot derive");
    }

    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint limitPoint) {
        NumericValue value = limit.getValue();
        // approaching an integer from the left gives the integer below it
        if (!limitPoint.isRight() && NumberConversions.isInteger(value))
            return new LimitValue(transformValue(value.subtract(IntValue.ONE)));
        // Every other case, including an integer approached from the right, rounds the limit value
        // itself; for 3 approached from the left the branch above rounds 2 instead, giving 2.
        return new LimitValue(transformValue(value));
    }


    @Override
	protected Expr rebuild(Expr arg) {
        // Numeric arguments are folded to their floor immediately, whereas rebuildWith always
        // wraps its input in a new node.
        if (arg instanceof NumericValue)
            return transformValue((NumericValue) arg);
		return new Floor(arg);
	}

	@Override
	protected Expr rebuildWith(Expr delegate) {
		return new Floor(delegate);
	}

}
