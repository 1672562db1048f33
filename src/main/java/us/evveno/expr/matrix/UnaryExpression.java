/*
 * Base for single-operand matrix nodes. It fixes the type as Matrix and forwards the generic
 * substitute, evaluate and isNumeric calls to substitute2, evaluateRelation and derivative.
 * Subclasses therefore supply only those methods plus rebuild.
 */
package us.evveno.expr.matrix;

import us.evveno.display.BracketInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.ExprType;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.UnaryNode;

public abstract class UnaryExpression extends
		UnaryNode<MatrixExpr, Expression> implements MatrixExpr {

	public UnaryExpression(MatrixExpr operand) {
		super(operand);
	}

	public UnaryExpression(MatrixExpr operand, BracketInfo bracketInfo) {
		super(operand, bracketInfo);
	}

	@Override
	public MatrixExpr substitute2(SymbolRef symbol, Expr expr) {
		MatrixExpr expression = operand.substitute2(symbol, expr);
		// This is a reference comparison: when the operand comes back as the same object, this
		// node is returned and rebuild is never called.
		return (expression != operand) ? rebuild(expression) : this;
	}

	@Override
	public ExprType getType() {
		return ExprType.Matrix;
	}

	@Override
	public Expr substitute(SymbolRef symbol, Expr expr) {
		return substitute2(symbol, expr);
	}

	@Override
	public Function evaluate(CalcContext context) {
		return evaluateRelation(context);
	}

	@Override
	public Expr isNumeric() {
		return derivative();
	}

	protected abstract MatrixExpr rebuild(MatrixExpr operand);

}
