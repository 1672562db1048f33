/*
 * Evaluates products of matrix expressions. Two vectors give either their cross product or, when
 * general is set, their dot product. Any other pair goes to MatrixOps.multiply. Entries are
 * combined through MatrixOps scalar helpers and simplified, so results may still hold symbolic
 * terms.
 */
package us.evveno.expr.matrix;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.function.Expr;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;

public final class CrossProduct extends MatrixOp {

    /**
     * True selects the dot product for vector pairs, false the three-component cross product.
     */
    boolean general;

    public CrossProduct(boolean general) {
        this.general = general;
    }

    @Override
    protected NumericValue combineElements(NumericValue x, NumericValue y) {
        return x.multiply(y);
    }

    @Override
    @SneakyThrows
    public Expression combine(Expression x, Expression y, CalcContext ctx) {
        // The vector branch needs both operands to be vectors; a vector paired with a general
        // matrix takes ordinary matrix multiplication.
        if (!(x instanceof VectorExpr && y instanceof VectorExpr)) {
            return MatrixOps.multiply(x, y, ctx);
        }
        // DOT or CROSS product of vectors
        VectorExpr u = (VectorExpr) x;
        VectorExpr v = (VectorExpr) y;
        if (general) {
            return dotProduct(u, v, ctx);
        }
        // The cross product reads only indices 0 to 2, so a vector with four or more columns
        // raises EvalException.
        if (u.columnCount() > 3 || v.columnCount() > 3) throw new EvalException();
        return crossProduct(u, v, ctx);
    }

    protected VectorExpr crossProduct(VectorExpr u, VectorExpr v, CalcContext ctx) {
        List<Expr> product = new ArrayList<>(3);
        // Components follow the determinant rule: for u = (1,0,0) and v = (0,1,0), i = 0·0 − 0·1 =
        // 0, j = 0·0 − 1·0 = 0 and k = 1·1 − 0·0 = 1, giving (0,0,1).
        Expr i = MatrixOps.subtractScalars(
                MatrixOps.multiplyScalars(u.elementAt(1), v.elementAt(2), ctx),
                MatrixOps.multiplyScalars(u.elementAt(2), v.elementAt(1), ctx),
                ctx
        ).simplify();
        Expr j = MatrixOps.subtractScalars(
                MatrixOps.multiplyScalars(u.elementAt(2), v.elementAt(0), ctx),
                MatrixOps.multiplyScalars(u.elementAt(0), v.elementAt(2), ctx),
                ctx
        ).simplify();
        Expr k = MatrixOps.subtractScalars(
                MatrixOps.multiplyScalars(u.elementAt(0), v.elementAt(1), ctx),
                MatrixOps.multiplyScalars(u.elementAt(1), v.elementAt(0), ctx),
                ctx
        ).simplify();
        product.add(i);
        product.add(j);
        product.add(k);
        return new VectorExpr(product);
    }

    protected ScalarExpr dotProduct(VectorExpr u, VectorExpr v, CalcContext ctx) {
        // Entries are paired only up to the shorter vector, so (1,2,3) with (4,5) gives 1·4 + 2·5
        // = 14. Starting from zero makes an empty vector yield 0.
        int size = Math.min(u.columnCount(), v.columnCount());
        Expr product = IntValue.ZERO;
        for (int i = 0; i < size; i++) {
            Expr a = u.elementAt(i), b = v.elementAt(i);
            Expr product2 = MatrixOps.multiplyScalars(a, b, ctx);
            product = MatrixOps.addScalars(product, product2, ctx);
        }
        return new ScalarExpr(product.simplify());
    }
}
