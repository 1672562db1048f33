/*
 * Postfix transpose node printed as ^T. Evaluation, derivativeValue and derivative all run through
 * the three static helpers, and each of them ends in MatrixOps.transpose. The mapper overrides
 * transformMatrix to transpose the whole matrix and leaves every element unchanged, so a scalar
 * comes out of transform with its element untouched.
 */
package us.evveno.expr.matrix;

import us.evveno.display.BracketInfo;
import us.evveno.expr.CalcContext;
import us.evveno.function.Expr;
import us.evveno.expr.node.UnaryFactory;
import us.evveno.expr.node.UnaryTransform;

public class Transpose extends UnaryExpression {

	public static final UnaryFactory<MatrixExpr, Expression> matrixFactory = new UnaryFactory<MatrixExpr, Expression>() {
		@Override
		public Expression create(MatrixExpr matrix, CalcContext context) {
			return MatrixOps.transpose(matrix.evaluateRelation(context));
		}
	};

	public static final MatrixTransformer matrixMapper = new MatrixTransformer() {
		@Override
		public Expression transformMatrix(Expression matrix) {
			return MatrixOps.transpose(matrix);
		}

		@Override
		protected Expr transformNode(Expr expr) {
			return expr;
		}
	};

	/**
	 * The operand's derivative is computed first; a concrete Expression is transposed at once,
	 * while anything else is wrapped in a new Transpose node that defers the work.
	 */
	public static final UnaryTransform<MatrixExpr> simplifier = new UnaryTransform<MatrixExpr>() {
		@Override
		public MatrixExpr apply(MatrixExpr arg) {
			MatrixExpr derivative = arg.derivative();
			MatrixExpr expr;
			if (derivative instanceof Expression) {
				Expression matrix = (Expression) derivative;
				expr = matrixMapper.transformMatrix(matrix);
			} else {
				expr = new Transpose(derivative);
			}
			return expr;
		}
	};

	public Transpose(MatrixExpr operand) {
		super(operand);
	}

	public Transpose(MatrixExpr operand, BracketInfo bracketInfo) {
		super(operand, bracketInfo);
	}

	@Override
	public Expression evaluateRelation(CalcContext context) {
		return matrixFactory.create(operand, context);
	}

	@Override
	public Expression derivativeValue() {
		return matrixMapper.transform(operand);
	}

	@Override
	public MatrixExpr derivative() {
		return simplifier.apply(operand);
	}

	@Override
	public String getName() {
		return "^T";
	}

	@Override
	public boolean isPrefix() {
		return false;
	}

	@Override
	public int getSeries() {
		return 180;
	}

	@Override
	public String format3(boolean debug) {
		StringBuilder sb = new StringBuilder();
		sb.append(operand.format3(debug));
		// Operands with series 180 or lower are parenthesised, so a nested transpose prints as
		// (X^T)^T.
		if (operand.getSeries() <= 180) {
			sb.insert(0, '(').append(')');
		}
		sb.append("^T");
		return sb.toString();
	}

	@Override
	public void appendTo(StringBuilder sb, int precedence) {
		int thisPrecedence = getSeries();
		// Only an operand with series above 180 is written bare and is passed 181 as its
		// precedence; anything else, another transpose included, is wrapped in brackets and
		// appended with precedence 0.
		if (operand.getSeries() > thisPrecedence) {
			operand.appendTo(sb, thisPrecedence + 1);
		} else {
			sb.append('(');
			operand.appendTo(sb, 0);
			sb.append(')');
		}
		sb.append("^T");
	}

	@Override
	protected MatrixExpr rebuild(MatrixExpr operand) {
		return new Transpose(operand);
	}

}
