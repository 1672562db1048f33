/*
 * Maps a per-element function over a matrix. transform first reduces the operand to an Expression,
 * taking a scalar as is and anything else through derivativeValue. It then either rewraps a
 * scalar's single element or rebuilds every row through transformMatrix, which a subclass may
 * override whole.
 */
package us.evveno.expr.matrix;

import java.util.ArrayList;
import java.util.List;
import us.evveno.function.Expr;

public abstract class MatrixTransformer {

	protected Expression transformMatrix(Expression matrix) {
		int rows = matrix.getRight();
		List<VectorExpr> columns = new ArrayList<VectorExpr>(rows);
		for (int i = 0; i < rows; i++) {
			int len = matrix.lengthAt(i);
			List<Expr> nodes = new ArrayList<Expr>(len);
			for (int j = 0; j < len; j++) {
				Expr node = transformNode(matrix.elementAt(i, j));
				nodes.add(node);
			}
			columns.add(new VectorExpr(nodes));
		}
		// A VectorExpr input yields only its first rebuilt row instead of a one-row Matrix, so the
		// result stays a VectorExpr.
		return (matrix instanceof VectorExpr) ? columns.get(0) : new Matrix(
				columns);
	}

	protected abstract Expr transformNode(Expr expr);

	public Expression transform(MatrixExpr matrix) {
		Expression expression;
		if (matrix instanceof ScalarExpr) {
			expression = (Expression) matrix;
		} else {
			expression = matrix.derivativeValue();
		}
		// a scalar keeps its wrapper and only its single element is transformed
		Expression result;
		if (expression instanceof ScalarExpr) {
			Expr expr = ((ScalarExpr) expression).getValue2();
			result = new ScalarExpr(transformNode(expr));
		} else {
			result = transformMatrix(expression);
		}
		return result;
	}

}
