/*
 * Picks a subtraction-style node class by the runtime types of both operands and hands the
 * FractionInfo through as given. Because the left operand is tested for function.Expr first, one
 * that also implements MatrixExpr is treated as a function.Expr. When exactly one side is a
 * MatrixExpr, only the other side is converted, through MatrixOps.toMatrixExpression, before
 * construction.
 */
package us.evveno.expr.node;

import us.evveno.display.FractionInfo;
import us.evveno.expr.Expr;
import us.evveno.function.SubtractNode;
import us.evveno.expr.impl.GenericRelation;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.matrix.MatrixOps;
import us.evveno.expr.matrix.Subtract;

public class BinaryRelationFactory {
    
    /**
     * Two function.Expr operands give SubtractNode. A MatrixExpr on either side gives Subtract,
     * with the other side converted by MatrixOps.toMatrixExpression. Anything else, including
     * null, gives GenericRelation.
     */
    public static BinaryRelation<?, ?> create(Expr lop, Expr rop, FractionInfo context) {
        if (lop instanceof us.evveno.function.Expr) {
            if (rop instanceof us.evveno.function.Expr) {
                return new SubtractNode((us.evveno.function.Expr) lop, 
                                   (us.evveno.function.Expr) rop,
                                   context);
            } else if (rop instanceof MatrixExpr) {
                return new Subtract(MatrixOps.toMatrixExpression(lop), 
                               (MatrixExpr) rop,
                               context);
            }
        } else if (lop instanceof MatrixExpr) {
            if (rop instanceof us.evveno.function.Expr) {
                return new Subtract((MatrixExpr) lop, 
                               MatrixOps.toMatrixExpression(rop),
                               context);
            } else if (rop instanceof MatrixExpr) {
                return new Subtract((MatrixExpr) lop,
                               (MatrixExpr) rop,
                               context);
            }
        }
        // Also taken when lop matches one of the two outer tests but rop matches neither inner
        // test, since those branches fall through without returning.
        return new GenericRelation(lop, rop, context);
    }
}
