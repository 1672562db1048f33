package us.evveno.function;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.a.number.NumericValue;
import us.evveno.algebra.exprs.IntervalCollection;
import us.evveno.algebra.exprs.SetList;
import us.evveno.display.ExprInfo;
import us.evveno.expr.node.FunctionNode;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

/**
 * An expression that is a function of another expression.
 */
abstract public class DelegatingExpr extends FunctionNode<Expr, NumericValue> implements Expr {

	@Override
	public us.evveno.expr.Expr substitute(SymbolRef param, us.evveno.expr.Expr repl) {
		return substitute2(param, repl);
	}
	
	@Override
	public Function evaluate(CalcContext context) {
		return evaluateRelation(context);
	}

	@Override
	public us.evveno.expr.Expr isNumeric() {
		return simplify();
	}
	
	/**
	 * Constructor 
	 * @param name
	 * @param expr
	 */
	public DelegatingExpr(String name, Expr expr) {
		super(name, expr);
	}

	/**
	 * Constructor 
	 * @param name
	 * @param expr
	 */
	public DelegatingExpr(String name, Expr expr, ExprInfo style) {
		super(name, expr, style);
	}

	@Override
	@SneakyThrows
	public NumericValue evaluateRelation(CalcContext context) {
		// A missing argument raises EvalException. @SneakyThrows lets that checked exception leave
		// a method that does not declare it.
		if (argument == null) throw new EvalException();
		NumericValue c1 = argument.evaluateRelation(context);
		// Set-valued arguments are mapped member by member. Members whose result is itself a
		// collection are spliced in, so the returned SetList never nests them, and member order is
		// kept.
		if (c1 instanceof IntervalCollection) {
			IntervalCollection collection = (IntervalCollection)c1;
			List<NumericValue> set = new ArrayList<NumericValue>();
			for (NumericValue x : collection.getName()) {
				NumericValue x2 = transformValue(x);
				if (x2 instanceof IntervalCollection) {
					set.addAll(((IntervalCollection)x2).getName());
				} else {
					set.add(x2);
				}
			}
			return new SetList(set);
		}
		return transformValue(c1);
	}

	@Override
	@SneakyThrows
	public Expr differentiate(SymbolRef var) {
		if (argument == null) throw new EvalException();
		// The subclass builds the derivative from the argument's derivative, not from the argument
		// itself.
		return transformExpr(argument.differentiate(var));
	}

	@Override
	public LimitValue evaluateAt(LimitPoint context) throws EvalException {
		// Subclasses receive the argument's limit and only map it. The argument is read here
		// without the null check used elsewhere.
		return evaluateWith(argument.evaluateAt(context), context);
	}

	@Override
	@SneakyThrows
	public Expr simplify() {
		if (argument == null) throw new EvalException();
		return rebuild(argument.simplify());
	}
	
	@Override
	public Expr substitute2(SymbolRef param, us.evveno.expr.Expr repl) {
		Expr expr = argument.substitute2(param, repl);
		// Reference comparison: if substitution returned the same argument object, this instance
		// is reused rather than copied.
		return expr != argument ? rebuildWith(expr) : this;
	}
	
	@Override
	public ExprType getType() {
		// Every delegating expression reports a numeric type, whatever its argument.
		return ExprType.Number;
	}

	/**
	 * Computes the limit of the expression for the given limit of the argument
	 * @param expr the limit of the argument at the given point
	 * @param context the given point
	 */
	protected abstract LimitValue evaluateWith(LimitValue expr, LimitPoint context) throws EvalException;

	/**
	 * Computes the derivative of the expression for the given derivative of the argument
	 * @param expr the derivative of the argument
	 */
	protected abstract Expr transformExpr(Expr expr) throws EvalException;

	/**
	 * Computes the value of the expression for the given value
	 * @param expr the result of evaluating the argument
	 */
	protected abstract NumericValue transformValue(NumericValue expr) throws EvalException;

	/**
	 * Constructs the object that replaces this instance in the expression
	 * @param expr the simplification of the argument
	 */
	protected abstract Expr rebuild(Expr expr) throws EvalException;
	
	/**
	 * Constructs a copy of this instance with the given argument
	 * @param argument the given argument
	 */
	protected abstract Expr rebuildWith(Expr argument);
}
