/*
 * Represents a matrix raised to a scalar exponent and evaluates it through a shared PowerOp.
 * powerValueOp evaluates with a context. powerMatrixOp starts from the base's derivativeValue.
 * powerExprOp calls derivative on both sides and computes the power only when the results are
 * concrete. Powers are not element-wise, so the inherited element hooks throw EvalException.
 */
package us.evveno.expr.matrix;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.function.Expr;
import us.evveno.expr.node.BinaryNodeKind;
import us.evveno.a.number.NumericValue;
import us.evveno.display.FractionInfo;

/**
 * Power of a matrix expression with a scalar exponent.
 */
public class Power extends BinaryNode implements BinaryNodeKind<MatrixExpr, Expression> {

    public static final PowerOp powerValueOp = new PowerOp();
    public static final ElementOp powerMatrixOp = new ElementOp() {
        @Override
        public Expression evaluate(MatrixExpr x, MatrixExpr y) {
            Expression left = x.derivativeValue();
            // The exponent operand must be a ScalarExpr; any other MatrixExpr fails with
            // ClassCastException at this cast.
            Expr right = ((ScalarExpr) y).getValue2();
            return powerValueOp.powerMatrix(left, right, null);
        }

        @Override
        @SneakyThrows
        protected Expr combineElements(Expr x, Expr y) {
            // Powers are not taken entry by entry, so this per-element hook always throws.
            throw new EvalException();
        }
    };
    public static final ExpressionOp powerExprOp = new ExpressionOp() {
        @Override
        public MatrixExpr combineExpressions(MatrixExpr x, MatrixExpr y) {
            MatrixExpr left = x.derivative();
            MatrixExpr right = y.derivative();
            // Only a concrete base with a numeric exponent is computed. A base that stays
            // symbolic, or an exponent still holding a variable, yields a new Power of the derived
            // sides.
            if (left instanceof Expression) {
                Expression leftValue = (Expression) left;
                Expr rightValue = ((ScalarExpr) right).getValue2();
                if (rightValue instanceof NumericValue) {
                    return powerValueOp.powerMatrix(leftValue, rightValue, null);
                }
            }
            return new Power(left, (ScalarExpr) right);
        }

        @Override
        @SneakyThrows
        protected Expr combineElements(Expr x, Expr y) {
            throw new EvalException();
        }

        @Override
        @SneakyThrows
        protected MatrixExpr createExpression(MatrixExpr x, MatrixExpr y) {
            // The combineExpressions override above builds Power itself and does not use this
            // hook.
            throw new EvalException();
        }
    };

    public Power(MatrixExpr left, ScalarExpr right) {
        super(left, right);
    }

    public Power(MatrixExpr left, ScalarExpr right, FractionInfo info) {
        super(left, right, info);
    }

    @Override
    public Expression evaluateRelation(CalcContext ctx) {
        return powerValueOp.create(left, right, ctx);
    }

    @Override
    public Expression derivativeValue() {
        return powerMatrixOp.evaluate(left, right);
    }

    @Override
    public MatrixExpr derivative() {
        return powerExprOp.combineExpressions(left, right);
    }

    @Override
    protected MatrixExpr create(MatrixExpr left, MatrixExpr right) {
        return new Power(left, (ScalarExpr) right);
    }

    @Override
    public String getOperator() {
        return "^";
    }

    @Override
    public int getSeries() {
        return 180;
    }

    @Override
    public String format3(boolean ascii) {
        String x = left.format3(ascii);
        String y = right.format3(ascii);
        // The base is parenthesized at or below 180 and the exponent only below 180, so a^(b^c)
        // prints as a^b^c while (a^b)^c keeps its parentheses.
        if (left.getSeries() <= 180) {
            x = "(" + x + ")";
        }
        if (right.getSeries() < 180) {
            y = "(" + y + ")";
        }
        return x + "^" + y;
    }

    @Override
    public void appendTo(StringBuilder sb, int series) {
        int s = getSeries();
        // The same rule applies here: the base is written bare only above 180, such as a Grouped
        // at 190, and the exponent at 180 or above.
        if (left.getSeries() > s) left.appendTo(sb, s+1);
        else {
            sb.append("(");
            left.appendTo(sb, 0);
            sb.append(")");
        }

        sb.append(getOperator());

        if (right.getSeries() >= s) right.appendTo(sb, s);
        else {
            sb.append("(");
            right.appendTo(sb, 0);
            sb.append(")");
        }
    }
}
