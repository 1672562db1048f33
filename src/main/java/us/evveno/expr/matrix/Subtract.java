/*
 * Matrix difference node with one shared operator per mode. valueDiffOp subtracts evaluated
 * numeric entries. elementDiffOp subtracts entries symbolically through MatrixOps with a null
 * context. exprDiffOp does the same with simplification and can rebuild a Subtract node. Equation
 * builds this node to compare its two sides.
 */
package us.evveno.expr.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.function.Expr;
import us.evveno.expr.node.BinaryRelation;
import us.evveno.a.number.NumericValue;
import us.evveno.display.FractionInfo;

public class Subtract extends BinaryNode implements BinaryRelation<MatrixExpr, Expression> {

    public static final MatrixOp valueDiffOp = new MatrixOp() {
        @Override
        protected NumericValue combineElements(NumericValue x, NumericValue y) {
            return x.subtract(y);
        }
    };
    public static final ElementOp elementDiffOp = new ElementOp() {
        @Override
        protected Expr combineElements(Expr x, Expr y) {
            return MatrixOps.subtractScalars(x, y, null);
        }
    };
    public static final ExpressionOp exprDiffOp = new ExpressionOp() {
        @Override
        protected Expr combineElements(Expr x, Expr y) {
            // Reuses elementDiffOp's subtraction so both symbolic modes agree entry by entry, then
            // simplifies each result.
            return elementDiffOp.combineElements(x, y).simplify();
        }

        @Override
        protected MatrixExpr createExpression(MatrixExpr x, MatrixExpr y) {
            return new Subtract(x, y);
        }
    };

    public Subtract(MatrixExpr left, MatrixExpr right) {
        super(left, right);
    }

    public Subtract(MatrixExpr left, MatrixExpr right, FractionInfo info) {
        super(left, right, info);
    }

    @Override
    public Expression evaluateRelation(CalcContext ctx) {
        return valueDiffOp.create(left, right, ctx);
    }

    @Override
    public Expression derivativeValue() {
        return elementDiffOp.evaluate(left, right);
    }

    @Override
    public MatrixExpr derivative() {
        return exprDiffOp.combineExpressions(left, right);
    }

    @Override
    protected MatrixExpr create(MatrixExpr left, MatrixExpr right) {
        return new Subtract(left, right);
    }

    @Override
    public String getOperator() {
        return "-";
    }

    @Override
    public int getSeries() {
        // 120 places subtraction below Product (130/140) and Power (180) but above Equation (90).
        return 120;
    }
}
