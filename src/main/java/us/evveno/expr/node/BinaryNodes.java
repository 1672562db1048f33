package us.evveno.expr.node;

import us.evveno.display.FractionInfo;
import us.evveno.expr.Expr;
import us.evveno.function.Plus;
import us.evveno.expr.impl.GenericBinary;
import us.evveno.expr.matrix.Add;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.matrix.MatrixOps;

public class BinaryNodes {
    
    /**
     * Two function.Expr operands give Plus. A MatrixExpr on either side gives Add, with the other
     * side converted by MatrixOps.toMatrixExpression. function.Expr is tested before MatrixExpr.
     * Any other pair, including null operands, falls through to GenericBinary.
     */
    public static BinaryExpression<?, ?> create(Expr lop, Expr rop, FractionInfo context) {
        if (lop instanceof us.evveno.function.Expr) {
            if (rop instanceof us.evveno.function.Expr) {
                return new Plus((us.evveno.function.Expr) lop, 
                                (us.evveno.function.Expr) rop,
                                context);
            } else if (rop instanceof MatrixExpr) {
                return new Add(MatrixOps.toMatrixExpression(lop), 
                               (MatrixExpr) rop,
                               context);
            }
        } else if (lop instanceof MatrixExpr) {
            if (rop instanceof us.evveno.function.Expr) {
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
