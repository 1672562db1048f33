/*
 * Computes erf for a numeric argument and builds its symbolic derivative. As a FoldingFunction, a
 * numeric argument is folded through transformValue when simplified, and rebuildWith recreates the
 * node around any other argument.
 */
package us.evveno.function;

import org.apache.commons.math3.special.Erf;

import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;

/**
 * The error function erf(x) = 2/sqrt(pi) * integral from 0 to x of exp(-t^2) dt.
 */
public class ErrorFunction extends FoldingFunction {

    public ErrorFunction(Expr arg) {
        super("erf", arg);
    }

    public ErrorFunction(Expr arg, ExprInfo info) {
        super("erf", arg, info);
    }

    /**
     * The argument is converted to a double, so the result is always an approximate RealNumber,
     * even for an exact input.
     */
    @Override
    protected NumericValue transformValue(NumericValue value) throws EvalException {
        // erf(±infinity) is ±1, which Erf.erf gives as well
        return new RealNumber(Erf.erf(NumberConversions.toDouble(value)));
    }

    /**
     * erf'(u) = 2/sqrt(pi) * exp(-u^2), times the inner derivative arg.
     */
    @Override
    protected Expr transformExpr(Expr arg) throws EvalException {
        Expr factor = new AdditiveExpr(new IntValue(2), new SqrtFunction(PiConstant.instance), true);
        // The argument field is the function's own operand, which goes into exp(-u^2), while the
        // parameter arg is the derivative of that operand.
        Expr result = new Product(factor,
                new ExponentialFunction(new Negation(new PowerNode(argument, new IntValue(2)))));
        // The inner derivative is multiplied in only when it is not one, so erf(x) derives to the
        // bare factor times exp(-x^2), with no trailing 1.
        if (!NumberConversions.isOne(arg)) {
            result = new Product(result, arg);
        }
        return result;
    }

    @Override
    protected Expr rebuildWith(Expr arg) {
        return new ErrorFunction(arg);
    }
}
