package us.evveno.expr.matrix;

import us.evveno.display.Displayable;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;

/**
 * Abstract implementation of a matrix expression.
 * 
 */
public abstract class Expression implements Iterable<us.evveno.function.Expr>,
		MatrixExpr, Function, Displayable {

	/**
	 * Row count
	 * 
	 * @return rows
	 */
	public abstract int getRight();

	/**
	 * Get number of columns in row.
	 * 
	 * @param row index
	 * @return length
	 */
	public abstract int lengthAt(int row);

	/**
	 * Row at index i.
	 * 
	 * @param i
	 *            index
	 * @return VectorExpr at i
	 */
	public abstract VectorExpr rowAt(int i);

	/**
	 * Number of columns in matrix.
	 * 
	 * @return # of columns.
	 */
	public abstract int columnCount();

	/**
	 * Expression at index.
	 * 
	 * @param row
	 * @param col
	 */
	public abstract us.evveno.function.Expr elementAt(int row, int col);

	/**
	 * Simplify and evaluate numeric subexpressions.
	 * 
	 * @return updated Statement
	 */
	public abstract Expression simplify();

	/**
	 * Binds or substitutes subexpressions with values bound to symbol.
	 * 
	 * @param symbol
	 *            SymbolRef
	 * @param statement
	 *            Expr to replace subexpressions
	 * @return substituted expression
	 */
	public abstract Expression bind(SymbolRef symbol, Expr statement);

	/**
	 * Matrices have no derivative here; derivative() returns the simplified matrix, which is the
	 * form FunctionExpr.simplify passes on to toExpression.
	 */
	@Override
	public MatrixExpr derivative() {
		return simplify();
	}

	@Override
	public MatrixExpr substitute2(SymbolRef symbol, Expr statement) {
		return bind(symbol, statement);
	}

	/**
	 * Both substitution entry points go through bind, so subclasses implement substitution once.
	 */
	@Override
	public Expr substitute(SymbolRef symbol, Expr statement) {
		return bind(symbol, statement);
	}

	@Override
	public ExprType getType() {
		return ExprType.Matrix;
	}

	/**
	 * Returns the simplified matrix, not a flag; callers get the reduced form.
	 */
	@Override
	public Expr isNumeric() {
		return simplify();
	}

	/**
	 * Uses the single-line form of format3.
	 */
	@Override
	public String toString() {
		return format3(false);
	}
	
}
