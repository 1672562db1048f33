/*
 * Builds a vector, named "sort", of real values sorted in ascending order from its arguments. A
 * wrapped matrix expression adds all of its evaluated elements; any other argument must evaluate
 * to one real value. evaluateRelation and evaluate return that vector. derivative simplifies the
 * arguments and evaluates at once only when every one became a real number; otherwise it returns a
 * copy over the simplified arguments. substitute2 likewise maps a substitution over the arguments
 * into a new copy.
 */
package us.evveno.a.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.function.Expr;
import us.evveno.function.ExpressionWrapper;
import us.evveno.expr.matrix.Expression;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.matrix.VectorExpr;
import us.evveno.expr.node.FunctionListNode;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

public class SortFunction extends FunctionListNode<Expr, Expression> implements
		MatrixExpr {

	public SortFunction(List<Expr> arguments) {
		super("sort", arguments);
	}

	public SortFunction(List<Expr> arguments, ExprInfo info) {
		super("sort", arguments, info);
	}

	public Expression evaluateRelation(CalcContext context) {
		try {
			// At least one argument is needed. The argument count is only a starting capacity,
			// since wrapped sets can contribute more values than there are arguments.
			if (arguments == null || arguments.size() == 0) {
				throw new EvalException();
			}
			List<RealValue> values = new ArrayList<RealValue>(arguments.size());
			for (Expr arg : arguments) {
				addValues(context, values, arg);
			}
			return sortAndWrap(values);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Returns the same vector as evaluateRelation, computed with no context.
	 */
	public Expression derivativeValue() {
		return evaluateRelation(null);
	}

	/**
	 * A wrapper argument is expanded into all of its elements. Any other argument contributes
	 * exactly one value, which must be a RealValue.
	 */
	protected void addValues(CalcContext context, List<RealValue> values, Expr argument) throws EvalException {
		if (argument instanceof ExpressionWrapper) {
			addSetValues(context, values, (ExpressionWrapper) argument);
		} else {
			NumericValue argValue = argument.evaluateRelation(context);
			if (!(argValue instanceof RealValue)) {
				throw new EvalException("Expected real value");
			}
			values.add((RealValue) argValue);
		}
	}

	protected void addSetValues(CalcContext context, List<RealValue> values,
			ExpressionWrapper wrapper) throws EvalException {
		us.evveno.expr.Expr expr = wrapper.getFormula();
		// Only a wrapped formula that is a matrix expression can be expanded; any other fails with
		// the formula's text in the message.
		if (!(expr instanceof MatrixExpr)) {
			throw new EvalException("Not supported: " + expr);
		}
		MatrixExpr set = (MatrixExpr) expr;
		Expression expression = set.evaluateRelation(context);
		for (Expr argValue : expression) {
			// Null elements of the evaluated expression are skipped rather than treated as errors.
			if (argValue != null) {
				NumericValue value = argValue.evaluateRelation(context);
				if (!(value instanceof RealValue)) {
					throw new EvalException("Expected real value");
				}
				values.add((RealValue) value);
			}
		}
	}

	/**
	 * Sorts the collected list in place by RealValue's natural order, then wraps it.
	 */
	protected Expression sortAndWrap(List<RealValue> values) {
		Collections.sort(values);
		return new VectorExpr(values);
	}

	public MatrixExpr derivative() {
		try {
			if (arguments == null) {
				throw new EvalException();
			}
			List<Expr> args = new ArrayList<Expr>(arguments.size());
			// Stays true only if every simplified argument is a RealValue. An empty argument list
			// leaves it true, and evaluating then fails on the size check.
			boolean simplified = true;
			for (Expr arg : arguments) {
				Expr simplif = arg.simplify();
				if (!(simplif instanceof RealValue)) {
					simplified = false;
				}
				args.add(simplif);
			}
			// The copy is built in both cases, so the immediate evaluation below runs on the
			// simplified arguments.
			SortFunction result = copyWithArguments(args);
			// all arguments are real numbers: evaluate right away
			if (simplified) {
				Expression resultExpr = result.evaluateRelation(null);
				return resultExpr;
			} else {
				return result;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public ExprType getType() {
		return ExprType.Matrix;
	}

	public us.evveno.expr.Expr substitute(SymbolRef symbol, us.evveno.expr.Expr replacement) {
		return substitute2(symbol, replacement);
	}

	public Function evaluate(CalcContext context) {
		return evaluateRelation(context);
	}

	/**
	 * Returns the same result as derivative.
	 */
	public us.evveno.expr.Expr isNumeric() {
		return derivative();
	}

	public MatrixExpr substitute2(final SymbolRef symbol, final us.evveno.expr.Expr replacement) {
		List<Expr> args = new ArrayList<Expr>(arguments.size());
		for (Expr arg : arguments) {
			args.add(arg.substitute2(symbol, replacement));
		}
		return copyWithArguments(args);
	}

	/**
	 * Copies are made here for both derivative and substitute2.
	 */
	protected SortFunction copyWithArguments(List<Expr> arguments) {
		return new SortFunction(arguments);
	}

	// rethrows checked evaluation errors without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
