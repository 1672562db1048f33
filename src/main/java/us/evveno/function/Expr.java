package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.SymbolRef;
import us.evveno.a.number.NumericValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

/**
 * A numeric expression
 */
public interface Expr extends us.evveno.expr.Expr {

	/**
	 * Computes the limit of the expression at the given point
	 * @param context the given point
	 */
	LimitValue evaluateAt(LimitPoint context) throws EvalException;

	/**
	 * Constructs a derivative of the expression with respect to the given variable
	 * @param var the given variable
	 */
	Expr differentiate(SymbolRef var);

	/**
	 * Replaces the variable with the given expression (limited operations)
	 * @param param the variable being substituted
	 * @param repl the expression substituting the variable
	 */
	Expr substitute2(SymbolRef param, us.evveno.expr.Expr repl);

	/**
	 * Performs simplifications on the expression
	 */
	Expr simplify();

	/**
	 * Computes the value of the expression in the given context
	 * @param context the given context
	 */
	NumericValue evaluateRelation(CalcContext context);
}
