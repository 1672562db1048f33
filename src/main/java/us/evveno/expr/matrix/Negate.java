/*
 * Matrix negation node backed by three shared operators. One evaluates the operand with a context,
 * one transforms the operand's entries through MatrixOps.neg, and one applies derivative to the
 * operand and negates the result. evaluateRelation, derivativeValue and derivative each delegate
 * to one of them.
 */
package us.evveno.expr.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.function.Expr;
import us.evveno.expr.node.UnaryFactory;
import us.evveno.expr.node.UnaryNodeType;
import us.evveno.expr.node.UnaryTransform;
import us.evveno.display.BracketInfo;

public class Negate extends UnaryExpression implements UnaryNodeType<MatrixExpr, Expression> {

    public static final UnaryFactory<MatrixExpr, Expression> negateValueOp = new UnaryFactory<MatrixExpr, Expression>() {
        @Override
        public Expression create(MatrixExpr operand, CalcContext ctx) {
            Expression matrix = operand.evaluateRelation(ctx);
            return MatrixOps.entriesAsExpressions(matrix, null);
        }
    };
    public static final MatrixTransformer negateMatrixOp = new MatrixTransformer() {
        @Override
        protected Expr transformNode(Expr element) {
            // Each entry is negated through MatrixOps.neg with a null context.
            return MatrixOps.neg(element, null);
        }
    };
    public static final UnaryTransform<MatrixExpr> negateExprOp = new UnaryTransform<MatrixExpr>() {
        @Override
        public MatrixExpr apply(MatrixExpr operand) {
            MatrixExpr derivative = operand.derivative();
            MatrixExpr result;
            // A concrete matrix is negated entry by entry at once. Any other form stays symbolic,
            // as a new Negate around the derived operand.
            if (derivative instanceof Expression) {
                Expression m = (Expression) derivative;
                result = negateMatrixOp.transformMatrix(m);
            } else {
                result = new Negate(derivative);
            }
            return result;
        }
    };

    public Negate(MatrixExpr operand) {
        super(operand);
    }

    public Negate(MatrixExpr operand, BracketInfo ten) {
        super(operand, ten);
    }

    @Override
    public Expression evaluateRelation(CalcContext ctx) {
        return negateValueOp.create(operand, ctx);
    }

    @Override
    public Expression derivativeValue() {
        return negateMatrixOp.transform(operand);
    }

    @Override
    public MatrixExpr derivative() {
        return negateExprOp.apply(operand);
    }

    @Override
    protected MatrixExpr rebuild(MatrixExpr operand) {
        // Rebuilt nodes drop any BracketInfo given to the second constructor.
        return new Negate(operand);
    }

    @Override
    public String getName() {
        return "-";
    }

    /**
     * Marks negation as written before its operand, under the name "-".
     */
    @Override
    public boolean isPrefix() {
        return true;
    }
}
