/*
 * Adapts any Expr to the MatrixExpr interface by delegating to the wrapped inner expression and
 * reporting the Matrix type. Evaluation returns the formula of the Function that inner evaluates
 * to; derivative and substitution results are returned directly when they already are matrix
 * expressions and rewrapped otherwise.
 */
package us.evveno.expr.matrix;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.DelegatingNode;

public class MatrixWrapper extends DelegatingNode<Expr>
        implements MatrixExpr {
    @Override
    public Expr substitute(SymbolRef var, Expr value) {
        return substitute2(var, value);
    }

    @Override
    public Function evaluate(CalcContext context) {
        return evaluateRelation(context);
    }

    @Override
    public Expr isNumeric() {
        return derivative();
    }
	
    public MatrixWrapper(Expr inner) {
        super(inner);
    }

    @Override
    public Expression evaluateRelation(CalcContext context) {
        return inner.evaluate(context).getFormula();
    }

    @Override
    @SneakyThrows
    public Expression derivativeValue() {
        // Throws EvalException, via @SneakyThrows, when inner.isNumeric() does not give a matrix
        // expression.
        Expr x = inner.isNumeric();
        if (x instanceof MatrixExpr) {
            return ((MatrixExpr)x).derivativeValue();
        } else {
            throw new EvalException("Not matrix expression");
        }
    }

    @Override
    public MatrixExpr derivative() {
        Expr x = inner.isNumeric();
        return x instanceof MatrixExpr ? (MatrixExpr)x
                : new MatrixWrapper(x);
    }

    @Override
    public MatrixExpr substitute2(SymbolRef var, Expr value) {
        Expr x = inner.substitute(var, value);
        // The identity check returns this when substitution left inner as the same object, so no
        // new wrapper is made.
        return x instanceof MatrixExpr ? (MatrixExpr)x
                : x != inner ? new MatrixWrapper(x)
                : this;
    }
	
    @Override
    public ExprType getType() {
    	return ExprType.Matrix;
    }
}
