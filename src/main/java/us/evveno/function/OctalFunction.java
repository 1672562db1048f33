/*
 * Applies octal display precision to the numeric result of an expression named "oct". A number is
 * converted directly via NumberConversions.withPrecision with Format.OCTAL; any other expression
 * is kept inside a new OctalFunction.
 */
package us.evveno.function;

import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.settings.Format;
import us.evveno.display.ExprInfo;

public class OctalFunction extends DelegatingExpr {

    public OctalFunction(Expr body) {
        super("oct", body);
    }

    public OctalFunction(Expr body, ExprInfo info) {
        super("oct", body, info);
    }

    @Override
    protected NumericValue transformValue(NumericValue value) {
        return NumberConversions.withPrecision(value, Format.OCTAL);
    }

    @Override
    protected Expr transformExpr(Expr expr) {
        return (expr instanceof NumericValue)
                ? transformValue((NumericValue) expr)
                : new OctalFunction(expr);
    }

    @Override
    protected LimitValue evaluateWith(LimitValue argValue, LimitPoint point) {
        // The new LimitValue is built only from the converted value of the argument's limit.
        return new LimitValue(transformValue(argValue.getValue()));
    }

    @Override
    protected Expr rebuild(Expr expr) {
        return (expr instanceof NumericValue)
                ? transformValue((NumericValue) expr)
                : new OctalFunction(expr);
    }

    @Override
    protected Expr rebuildWith(Expr function) {
        // Always wraps, even when the given body is already a number.
        return new OctalFunction(function);
    }
}
