/*
 * Selects the Comparison implementation to build from the runtime types of lop and rop, with the
 * FractionInfo passed along untouched. The left operand's function.Expr check comes before its
 * MatrixExpr check, so an operand of both types is treated as a function.Expr. In a mixed pair the
 * non-matrix operand alone is converted by MatrixOps.toMatrixExpression.
 */
package us.evveno.expr.node;

import us.evveno.display.FractionInfo;
import us.evveno.expr.Expr;
import us.evveno.function.AdditiveExpr;
import us.evveno.expr.impl.GenericComparison;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.matrix.MatrixOps;
import us.evveno.expr.matrix.Multiply;

public class ComparisonNodes {
    
    /**
     * Two function.Expr operands give AdditiveExpr. A MatrixExpr on either side gives Multiply,
     * with the other side converted by MatrixOps.toMatrixExpression. Anything else, including
     * null, gives GenericComparison.
     */
    public static Comparison<?, ?> create(Expr lop, Expr rop, FractionInfo context) {
        if (lop instanceof us.evveno.function.Expr) {
            if (rop instanceof us.evveno.function.Expr) {
                return new AdditiveExpr((us.evveno.function.Expr) lop, 
                                   (us.evveno.function.Expr) rop,
                                   context);
            } else if (rop instanceof MatrixExpr) {
                return new Multiply(MatrixOps.toMatrixExpression(lop), 
                                   (MatrixExpr) rop,
                                   context);
            }
        } else if (lop instanceof MatrixExpr) {
            if (rop instanceof us.evveno.function.Expr) {
                return new Multiply((MatrixExpr) lop, 
                                   MatrixOps.toMatrixExpression(rop),
                                   context);
            } else if (rop instanceof MatrixExpr) {
                return new Multiply((MatrixExpr) lop, 
                                   (MatrixExpr) rop,
                                   context);
            }
        }
        // Also the result when lop passes an outer type test but rop fails both inner tests, since
        // those branches end without returning.
        return new GenericComparison(lop, rop, context);
    }
}
