/*
 * Element and matrix hooks for the Multiply node. Entries are combined through Multiply.elementOp
 * and simplified. A scalar on the left is multiplied into each entry of a matrix, and
 * createExpression rebuilds an unevaluated Multiply.
 */
package us.evveno.expr.matrix;

import java.util.ArrayList;
import java.util.List;

import us.evveno.function.Expr;

final class MatrixMultiply extends ExpressionOp {

    @Override
    protected Expr combineElements(Expr left, Expr right) {
        return Multiply.elementOp.combineElements(left, right).simplify();
    }

    @Override
    protected Expression applyLeft(Expr left, Expression matrix) {
        // The scalar is applied to the entries of MatrixOps.inverseOf(matrix), not to matrix itself.
        Expression inverse = MatrixOps.inverseOf(matrix, null);
        // Each row is sized separately with lengthAt, so rows of different lengths keep their own
        // sizes. Both MatrixOps calls here get a null context.
        int n = inverse.getRight();
        List<VectorExpr> output = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int m = inverse.lengthAt(i);
            List<Expr> row = new ArrayList<>(m);
            for (int j = 0; j < m; j++) {
                Expr expr = MatrixOps.multiplyScalars(left, inverse.elementAt(i, j), null);
                row.add(expr.simplify());
            }
            output.add(new VectorExpr(row));
        }
        // A vector input returns only the first output row, as a vector.
        return matrix instanceof VectorExpr ? output.get(0) : new Matrix(output);
    }

    @Override
    public Expression combine(Expression x, Expression y) {
        return Multiply.elementOp.combine(x, y).simplify();
    }

    @Override
    protected MatrixExpr createExpression(MatrixExpr x, MatrixExpr y) {
        return new Multiply(x, y);
    }
}
