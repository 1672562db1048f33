/*
 * Raises an evaluated matrix to an evaluated exponent. For a vector, each element is combined with
 * the exponent through MatrixOps.quotient. Other matrices need an integer exponent and go through
 * identity, inverse and repeated multiplication in MatrixOps.
 */
package us.evveno.expr.matrix;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.function.Expr;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;

public final class PowerOp extends MatrixOp {

    @Override
    public Expression create(MatrixExpr x, MatrixExpr y, CalcContext ctx) {
        Expression left = x.evaluateRelation(ctx);
        Expr right = ((ScalarExpr) y).getValue2();
        return powerMatrix(left, right, ctx);
    }

    @SneakyThrows
    protected Expression powerMatrix(Expression left, Expr right, CalcContext ctx) {
        if (left instanceof VectorExpr) {
            left = powerVector((VectorExpr) left, right, ctx);
        } else {
            NumericValue expr = right.evaluateRelation(ctx);
            if (!NumberConversions.isInteger(expr)) {
                throw new EvalException("Expected integer power: " + expr);
            }

            // Exponent 0 gives an identity sized by the smaller of rows and columns, so a 2x3
            // matrix yields the 2x2 identity.
            int size = Math.min(left.getRight(), left.columnCount());
            BigInteger bigNum = NumberConversions.toInteger(expr).bigIntegerValue();
            // Absolute values over 100 are rejected. The negated comparison also rejects integers
            // whose doubleValue is infinite, and it keeps the later intValue exact.
            if (!(Math.abs(bigNum.doubleValue()) <= 100)) {
                throw new EvalException("Power is too large: " + expr);
            }
            int num = bigNum.intValue();
            if (num == 0) {
                left = MatrixOps.identity(size);

            } else if (num > 0) {
                if (num != 1) {
                    left = MatrixOps.matrixPower(left, num, ctx);
                }

            } else {
                // A negative exponent inverts first, then raises the inverse to the absolute
                // value. For -3 this is the inverse cubed, while -1 skips the multiplication.
                left = MatrixOps.inverseOf(left, ctx);
                if (num != -1) {
                    left = MatrixOps.matrixPower(left, -num, ctx);
                }
            }
        }
        return left;
    }

    protected Expression powerVector(VectorExpr left, Expr right, CalcContext ctx) {
        NumericValue expr = right.evaluateRelation(ctx);
        List<Expr> elements = new ArrayList<>();
        for (Expr e : left.getElements()) {
            elements.add(MatrixOps.quotient(e, expr, ctx));
        }
        return new VectorExpr(elements);
    }

    @Override
    protected NumericValue combineElements(NumericValue x, NumericValue y) {
        return x.power(y);
    }
}
