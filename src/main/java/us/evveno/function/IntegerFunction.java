package us.evveno.function;

import java.math.BigInteger;

import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;

/**
 * Base of the functions of an integer. A value that is not an integer raises EvalException.
 */
public abstract class IntegerFunction extends FoldingFunction {

    public IntegerFunction(String name, Expr arg) {
        super(name, arg);
    }

    public IntegerFunction(String name, Expr arg, ExprInfo info) {
        super(name, arg, info);
    }

    /**
     * Computes the value of the function for the integer n.
     */
    protected abstract NumericValue transformInteger(BigInteger n) throws EvalException;

    @Override
    protected NumericValue transformValue(NumericValue value) throws EvalException {
        if (!NumberConversions.isInteger(value)) {
            throw new EvalException("Not an integer");
        }
        return transformInteger(NumberConversions.toInteger(value).bigIntegerValue());
    }

    @Override
    protected Expr transformExpr(Expr arg) throws EvalException {
        // a step function of integers has no derivative
        throw new EvalException("Cannot derive");
    }
}
