/*
 * Product of two matrix expressions whose two flags choose both the evaluation and the printed
 * operator. alternate, set from info.dot, picks the dot-product operators over the cross-product
 * ones when both sides are vectors. implicit hides the operator and raises precedence from 130 to
 * 140.
 */
package us.evveno.expr.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.node.BinaryExpression;
import us.evveno.expr.node.BinaryProperties;
import us.evveno.display.FractionInfo;
import us.evveno.display.TokenTable;

/**
 * Product of two matrix expressions.
 */
public class Product extends BinaryNode implements BinaryProperties<MatrixExpr, Expression> {

    /**
     * The true variants build the dot-product form and the false variants the cross-product form,
     * at value, element and expression level.
     */
    public static final MatrixOp plainValueOp = new CrossProduct(false);
    public static final MatrixOp implicitValueOp = new CrossProduct(true);
    public static final ElementOp plainElementOp = new ScalarProductOp(false);
    public static final ElementOp implicitElementOp = new ScalarProductOp(true);
    public static final ExpressionOp plainExprOp = new MatrixProductOp(false);
    public static final ExpressionOp implicitExprOp = new MatrixProductOp(true);
    protected boolean implicit, alternate;

    /**
     * Both flags stay false, giving a times-sign product that evaluates vector pairs as a cross
     * product.
     */
    public Product(MatrixExpr left, MatrixExpr right) {
        super(left, right);
    }

    public Product(MatrixExpr left, MatrixExpr right, boolean implicit, boolean series) {
        super(left, right);
        this.implicit = implicit;
        this.alternate = series;
    }

    public Product(MatrixExpr left, MatrixExpr right, FractionInfo info) {
        super(left, right, info);
        // The flags come from info.implicit and info.dot.
        this.implicit = info.implicit;
        this.alternate = info.dot;
    }

    @Override
    public Expression evaluateRelation(CalcContext ctx) {
        return alternate ? implicitValueOp.create(left, right, ctx) : plainValueOp.create(left, right, ctx);
    }

    @Override
    public Expression derivativeValue() {
        return alternate ? implicitElementOp.evaluate(left, right) : plainElementOp.evaluate(left, right);
    }

    @Override
    public MatrixExpr derivative() {
        return alternate ? implicitExprOp.combineExpressions(left, right) : plainExprOp.combineExpressions(left, right);
    }

    @Override
    protected MatrixExpr create(MatrixExpr left, MatrixExpr right) {
        return new Product(left, right, implicit, alternate);
    }

    @Override
    public String getOperator() {
        // implicit takes priority: an implicit product prints with no operator even when alternate
        // is also set.
        return implicit ? "" : alternate ? TokenTable.dot.getText() : TokenTable.times.getText();
    }

    @Override
    public int getSeries() {
        return implicit ? 140 : 130;
    }

    /**
     * Commutativity is reported from implicit and associativity from alternate. equalsStructurally
     * compares alternate against the other node's isAssociative.
     */
    @Override
    public boolean isCommutative() {
        return implicit;
    }

    @Override
    public boolean isAssociative() {
        return alternate;
    }

    @Override
    protected boolean equalsStructurally(us.evveno.expr.node.BinaryNode<?, ?> other) {
        if (!(other instanceof BinaryProperties)) return false;
        return alternate == ((BinaryProperties) other).isAssociative() &&
                left.isEquivalent(other.getFormula()) &&
                right.isEquivalent(other.getRight());
    }
}
