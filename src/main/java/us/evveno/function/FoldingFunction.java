package us.evveno.function;

import us.evveno.a.number.NumericValue;
import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

/**
 * Base of the functions whose limit is their value at the limit of the argument, and which fold
 * a numeric argument at once when simplified.
 */
public abstract class FoldingFunction extends DelegatingExpr {

    public FoldingFunction(String name, Expr arg) {
        super(name, arg);
    }

    public FoldingFunction(String name, Expr arg, ExprInfo info) {
        super(name, arg, info);
    }

    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint point) throws EvalException {
        return new LimitValue(transformValue(limit.getValue()));
    }

    @Override
    protected Expr rebuild(Expr arg) throws EvalException {
        return arg instanceof NumericValue ? transformValue((NumericValue) arg) : rebuildWith(arg);
    }
}
