/*
 * Wraps a matrix operand under the name det and hands evaluation and differentiation to the
 * expression that MatrixOps.determinant builds from a concrete Expression operand.
 */
package us.evveno.expr.matrix;

import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.SymbolRef;
import us.evveno.function.Expr;
import us.evveno.a.number.NumericValue;

public class Determinant extends FunctionExpr {

	public Determinant(MatrixExpr operand) {
		super("det", operand);
	}

	public Determinant(MatrixExpr operand, ExprInfo info) {
		super("det", operand, info);
	}

	@Override
	protected NumericValue evaluateWith(Expression matrix, CalcContext context) {
		return MatrixOps.determinant(matrix).evaluateRelation(context);
	}

	@Override
	protected Expr differentiate(Expression matrix, SymbolRef symbol) {
		return MatrixOps.determinant(matrix).differentiate(symbol);
	}

	@Override
	protected Expr toExpression(MatrixExpr operand) {
		Expr expr;
		// An Expression operand is expanded into its determinant and simplified at once; any other
		// operand stays wrapped in an unexpanded Determinant node.
		if (operand instanceof Expression) {
			Expression matrix = (Expression) operand;
			expr = MatrixOps.determinant(matrix).simplify();
		} else {
			expr = new Determinant(operand);
		}
		return expr;
	}

	@Override
	protected Expr rebuild(MatrixExpr operand) {
		return new Determinant(operand);
	}

}
