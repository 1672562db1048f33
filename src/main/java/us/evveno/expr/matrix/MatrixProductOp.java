/*
 * Expression-level hooks for Product. Entries multiply through Product.plainElementOp. Whole
 * values go to the dot-product operator when implicit is true, otherwise to the cross-product
 * operator. createExpression rebuilds a Product with both flags false.
 */
package us.evveno.expr.matrix;

import us.evveno.function.Expr;

final class MatrixProductOp extends ExpressionOp {

    boolean implicit;

    public MatrixProductOp(boolean implicit) {
        this.implicit = implicit;
    }

    @Override
    protected Expr combineElements(Expr x, Expr y) {
        return Product.plainElementOp.combineElements(x, y).simplify();
    }

    @Override
    public Expression combine(Expression x, Expression y) {
        return implicit ? Product.implicitValueOp.combine(x, y, null) : Product.plainValueOp.combine(x, y, null);
    }

    @Override
    protected MatrixExpr createExpression(MatrixExpr x, MatrixExpr y) {
        return new Product(x, y);
    }
}
