package us.evveno.expr.node;

import us.evveno.display.FractionInfo;
import us.evveno.expr.Expr;
import us.evveno.expr.function.FunctionExpr;
import us.evveno.function.Plus;
import us.evveno.expr.impl.GenericBinary;
import us.evveno.expr.matrix.Add;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.matrix.MatrixOps;

public class BinaryNodes {
    
    /**
     * Two FunctionExpr operands give Plus. A MatrixExpr on either side gives Add, with the other
     * side converted by MatrixOps.toMatrixExpression. FunctionExpr is tested before MatrixExpr.
     * Any other pair, including null operands, falls through to GenericBinary.
     */
    public static BinaryExpression<?, ?> create(Expr lop, Expr rop, FractionInfo context) {
        if (lop instanceof FunctionExpr) {
            if (rop instanceof FunctionExpr) {
                return new Plus((FunctionExpr) lop, 
                                (FunctionExpr) rop,
                                context);
            } else if (rop instanceof MatrixExpr) {
                return new Add(MatrixOps.toMatrixExpression(lop), 
                               (MatrixExpr) rop,
                               context);
            }
        } else if (lop instanceof MatrixExpr) {
            if (rop instanceof FunctionExpr) {
                return new Add((MatrixExpr) lop, 
                               MatrixOps.toMatrixExpression(rop),
                               context);
            } else if (rop instanceof MatrixExpr) {
                return new Add((MatrixExpr) lop, 
                               (MatrixExpr) rop,
                               context);
            }
        } 
        return new GenericBinary(lop, rop, context);
    }
}
