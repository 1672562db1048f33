/*
 * Decides matrix equality by building the difference of the two sides, passing it through
 * derivative(), evaluating it and checking each entry against zero. normalize applies derivative()
 * to both sides, and isNumeric returns that normalized equation.
 */
package us.evveno.expr.matrix;

import us.evveno.expr.BooleanOperation;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.Proposition;
import us.evveno.a.number.BooleanConstant;
import us.evveno.a.number.NumberConversions;
import us.evveno.display.FractionInfo;

/**
 * Equation between two matrix expressions; it holds when every element
 * of their difference is zero.
 */
public class Equation extends BooleanOperation {

    public Equation(MatrixExpr left, MatrixExpr right) {
        super(left, right);
    }

    public Equation(MatrixExpr left, MatrixExpr right, FractionInfo info) {
        super(left, right, info);
    }

    @Override
    public String getOperator() {
        return "=";
    }

    @Override
    public BooleanConstant evaluateRelation(CalcContext ctx) {
        // Both sides are cast to MatrixExpr, as the constructors require. The difference goes
        // through derivative() before it is evaluated with the context.
        Subtract subtract = new Subtract((MatrixExpr) left, (MatrixExpr) right);
        Expression value = subtract.derivative().evaluateRelation(ctx);
        boolean allzero = true;
        for (int i = 0, n = value.getRight(); i < n; i++) {
            VectorExpr row = value.rowAt(i);
            for (int j = 0, m = row.columnCount(); j < m; j++) {
                us.evveno.function.Expr element = row.elementAt(j);
                // Null entries count as zero. The first nonzero entry in a row clears allzero and
                // ends that row's scan.
                if (element != null && !NumberConversions.isZero(element)) {
                    allzero = false;
                    break;
                }
            }
        }
        return allzero ? BooleanConstant.TRUE : BooleanConstant.FALSE;
    }

    @Override
    public Proposition normalize() {
        return new Equation(((MatrixExpr) left).derivative(), ((MatrixExpr) right).derivative());
    }

    @Override
    protected Proposition create(Expr left, Expr right) {
        return new Equation((MatrixExpr) left, (MatrixExpr) right);
    }

    @Override
    public int getSeries() {
        // 90 is below Subtract (120), Product (130/140), Power (180) and Grouped (190), so the
        // equation binds most loosely among these nodes.
        return 90;
    }

    @Override
    public Function evaluate(CalcContext ctx) {
        return evaluateRelation(ctx);
    }

    @Override
    public Expr isNumeric() {
        return normalize();
    }
}
