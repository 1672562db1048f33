/*
 * Wraps a value for hexadecimal display. Numeric arguments and limit values are passed to
 * NumberConversions.withPrecision with the hexadecimal format, and symbolic ones stay inside a new
 * Hex node.
 */
package us.evveno.function;

import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.display.ExprInfo;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.settings.Format;

/**
 * Represents the hex() function.
 *
 */
public class Hex extends DelegatingExpr {

    public Hex(Expr arg) {
        super("hex", arg);
    }

    public Hex(Expr arg, ExprInfo exprInfo) {
        super("hex", arg, exprInfo);
    }

    @Override
    protected NumericValue transformValue(NumericValue value) {
        return NumberConversions.withPrecision(value, Format.HEXADECIMAL);
    }

    @Override
    protected Expr transformExpr(Expr expr) {
        // Unlike floor and frac, no input is rejected: numbers are converted, and anything else is
        // wrapped.
        if (expr instanceof NumericValue)
            return transformValue((NumericValue) expr);
        return new Hex(expr);
    }

    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint limitPoint) {
        return new LimitValue(transformValue(limit.getValue()));
    }

    @Override
    protected Expr rebuild(Expr arg) {
        if (arg instanceof NumericValue)
            return transformValue((NumericValue) arg);
        return new Hex(arg);
    }

    @Override
    protected Expr rebuildWith(Expr delegate) {
        return new Hex(delegate);
    }

}
