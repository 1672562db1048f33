package us.evveno.expr.node;

import us.evveno.display.BracketInfo;
import us.evveno.expr.Expr;
import us.evveno.function.Negation;
import us.evveno.expr.impl.GenericUnary;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.matrix.Negate;

public class UnaryNodeFactory {
    
    /**
     * The checks run in order, so an operand that is both function.Expr and MatrixExpr becomes
     * Negation. Any operand that is neither, including null, becomes GenericUnary.
     */
    public static UnaryNodeType<?, ?> create(Expr flat, BracketInfo context) {
        if (flat instanceof us.evveno.function.Expr) {
            return new Negation((us.evveno.function.Expr) flat, context);
        } else if (flat instanceof MatrixExpr) {
            return new Negate((MatrixExpr) flat, context);
        } else {
            return new GenericUnary(flat, context);
        }
    }
}
