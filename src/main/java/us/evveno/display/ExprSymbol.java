package us.evveno.display;

import us.evveno.expr.Expr;
import us.evveno.expr.SymbolRef;

/**
 * Stands in for a symbol where the input has an expression or an empty place instead (a function
 * parameter that is not a name, an integration variable still to be typed).
 */
public class ExprSymbol extends SymbolRef {
    private final Expr expr;

    public ExprSymbol(Expr expr) {
        super("", null);
        this.expr = expr;
    }

    public Expr getExpr() {
        return expr;
    }
}
