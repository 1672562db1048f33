/*
 * Chooses a product node class from the runtime types of the two operands and passes the
 * FractionInfo through unchanged. The function.Expr test on the left runs before the MatrixExpr
 * test, so a left operand implementing both is handled as a function.Expr. Only a mixed pair has
 * an operand converted, and only its non-matrix side, through MatrixOps.toMatrixExpression.
 */
package us.evveno.expr.node;

import us.evveno.display.FractionInfo;
import us.evveno.expr.Expr;
import us.evveno.function.Product;
import us.evveno.expr.impl.GenericProduct;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.matrix.MatrixOps;

public class BinaryPropertyFactory {
    
    /**
     * Two function.Expr operands give function.Product. A MatrixExpr on either side gives the matrix
     * Product, with the other side converted by MatrixOps.toMatrixExpression. Anything else,
     * including null, gives GenericProduct.
     */
    public static BinaryProperties<?, ?> create(Expr lop, Expr rop, FractionInfo context) {
        if (lop instanceof us.evveno.function.Expr) {
            if (rop instanceof us.evveno.function.Expr) {
                return new Product((us.evveno.function.Expr) lop, 
                                   (us.evveno.function.Expr) rop,
                                   context);
            } else if (rop instanceof MatrixExpr) {
                return new us.evveno.expr.matrix.Product(MatrixOps.toMatrixExpression(lop), 
                               (MatrixExpr) rop,
                               context);
            }
        } else if (lop instanceof MatrixExpr) {
            if (rop instanceof us.evveno.function.Expr) {
                return new us.evveno.expr.matrix.Product((MatrixExpr) lop, 
                               MatrixOps.toMatrixExpression(rop),
                               context);
            } else if (rop instanceof MatrixExpr) {
                return new us.evveno.expr.matrix.Product((MatrixExpr) lop, 
                        (MatrixExpr) rop,
                        context);
            }
        } 
        // Also reached when lop is a function.Expr or a MatrixExpr but rop is neither, because the
        // inner branches then end without returning.
        return new GenericProduct(lop, rop, context);
    }
}
