/*
 * Treats a named symbol as a matrix-valued expression. Evaluation resolves the symbol through
 * SymbolRef, returns a matrix Expression unchanged, wraps a NumericValue in ScalarExpr, and throws
 * UndefinedVariableException for anything else. substitute and evaluate forward to substitute2 and
 * evaluateRelation, and substitution results are adapted back through
 * MatrixOps.toMatrixExpression.
 */
package us.evveno.expr.matrix;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.UndefinedVariableException;
import us.evveno.display.GroupInfo;
import us.evveno.a.number.NumericValue;

public class MatrixFunction extends SymbolRef implements MatrixExpr {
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
        // Returns this, because derivative() returns this.
        return derivative();
    }

    public MatrixFunction(String name, Expr argument) {
        super(name, argument);
    }

    public MatrixFunction(String name, Expr argument, GroupInfo display) {
        super(name, argument, display);
    }

    public MatrixFunction(SymbolRef var) {
        // Copies only the name and argument of var, not its display grouping.
        super(var.getName(), var.getArgument());
    }

    @Override
    @SneakyThrows
    public Expression evaluateRelation(CalcContext context) {
        Function value = super.evaluate(context);
        Expression expression;
        if (value instanceof Expression) {
            expression = (Expression) value;
        } else {
            if (!(value instanceof NumericValue)) {
                throw new UndefinedVariableException(this);
            }
            // The NumericValue is cast to the scalar function Expr type and wrapped, so callers
            // get an Expression in both branches.
            expression = new ScalarExpr((us.evveno.function.Expr) value);
        }
        return expression;
    }

    @Override
    @SneakyThrows
    public Expression derivativeValue() {
        // Always throws; @SneakyThrows lets EvalException escape without a throws clause.
        throw new EvalException("MatrixVariable");
    }

    @Override
    public MatrixExpr derivative() {
        return this;
    }

    @Override
    public MatrixExpr substitute2(SymbolRef var, Expr value) {
        return MatrixOps.toMatrixExpression(super.substitute(var, value));
    }
	
    @Override
    public ExprType getType() {
    	return ExprType.Matrix;
    }
}
