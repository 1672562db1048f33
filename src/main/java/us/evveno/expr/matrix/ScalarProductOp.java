/*
 * Element operator for Product. Entries multiply through MatrixOps with a null context. Whole
 * values go to the dot-product operator when implicit is true, otherwise to the cross-product one.
 */
package us.evveno.expr.matrix;

import us.evveno.function.Expr;

public final class ScalarProductOp extends ElementOp {

    boolean implicit;

    public ScalarProductOp(boolean implicit) {
        this.implicit = implicit;
    }

    @Override
    protected Expr combineElements(Expr x, Expr y) {
        return MatrixOps.multiplyScalars(x, y, null);
    }

    @Override
    protected Expression combine(Expression x, Expression y) {
        return implicit ? Product.implicitValueOp.combine(x, y, null) : Product.plainValueOp.combine(x, y, null);
    }
}
