package us.evveno.expr.node;

import us.evveno.display.FractionInfo;
import us.evveno.expr.Expr;
import us.evveno.expr.function.FunctionExpr;
import us.evveno.expr.function.FunctionProduct;
import us.evveno.expr.impl.GenericProduct;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.matrix.MatrixOps;

public class BinaryPropertyFactory {
    
    /**
     * Two FunctionExpr operands give FunctionProduct. A MatrixExpr on either side gives the matrix
     * Product, with the other side converted by MatrixOps.toMatrixExpression. Anything else,
     * including null, gives GenericProduct.
     */
    public static BinaryProperties<?, ?> create(Expr lop, Expr rop, FractionInfo context) {
        if (lop instanceof FunctionExpr) {
            if (rop instanceof FunctionExpr) {
                return new FunctionProduct((FunctionExpr) lop, 
                                   (FunctionExpr) rop,
                                   context);
            } else if (rop instanceof MatrixExpr) {
                return new us.evveno.expr.matrix.Product(MatrixOps.toMatrixExpression(lop), 
                               (MatrixExpr) rop,
                               context);
            }
        } else if (lop instanceof MatrixExpr) {
            if (rop instanceof FunctionExpr) {
                return new us.evveno.expr.matrix.Product((MatrixExpr) lop, 
                               MatrixOps.toMatrixExpression(rop),
                               context);
            } else if (rop instanceof MatrixExpr) {
                return new us.evveno.expr.matrix.Product((MatrixExpr) lop, 
                        (MatrixExpr) rop,
                        context);
            }
        } 
        return new GenericProduct(lop, rop, context);
    }
}
