/*
 * A named variable that may carry a defining expression. When value is set, evaluation,
 * differentiation, simplification and substitution all delegate to it. When it is null, the node
 * evaluates from the context's target, differentiates to zero and is otherwise left as it is.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.display.GroupInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolKind;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.matrix.MatrixFunction;
import us.evveno.expr.matrix.MatrixOps;
import us.evveno.expr.matrix.NamedExpression;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;

public class ReferenceFunction extends VariableRef {
	protected Expr value;

	@Override
	public us.evveno.expr.Expr substitute(SymbolRef variable, us.evveno.expr.Expr replacement) {
		return substitute2(variable, replacement);
	}

	@Override
	public Function evaluate(CalcContext context) {
		return evaluateRelation(context);
	}

	@Override
	public us.evveno.expr.Expr isNumeric() {
		return simplify();
	}

	public ReferenceFunction(String name, us.evveno.expr.Expr argument, Expr value) {
		super(name, argument);
		this.value = value;
	}

	public ReferenceFunction(String name, us.evveno.expr.Expr argument, Expr value, GroupInfo source) {
		super(name, argument, source);
		this.value = value;
	}

	@Override
	@SneakyThrows
	public NumericValue evaluateRelation(CalcContext context) {
		if (value != null) {
			return value.evaluateRelation(context);
		} else {
			// Without a value, the context's target supplies the result only when it is a
			// Function. Otherwise EvalException is thrown, undeclared via @SneakyThrows.
			us.evveno.expr.Expr context2 = context.getTarget();
			if (context2 instanceof Function) {
				return ((Function) context2).getValue();
			}
		}
		throw new EvalException("No value");
	}

	@Override
	public us.evveno.expr.Expr resolve(CalcContext context) {
		// Returns the defining expression, which is null when none was given.
		return value;
	}

	@Override
	public Expr differentiate(SymbolRef variable) {
		return value != null? value.differentiate(variable) : IntValue.ZERO;
	}

	@Override
	public Expr simplify() {
		return value != null? value.simplify() : this;
	}

	@Override
	public Expr substitute2(SymbolRef variable, us.evveno.expr.Expr derivative) {
		return value != null? value.substitute2(variable, derivative) : this;
	}

	@Override
	public int getSeries() {
		return 200;
	}

	@Override
	public SymbolKind getFormula() {
		// Reported as Fixed, and asAxis returns this node itself.
		return SymbolKind.Fixed;
	}

	public Expr getValue4() {
		return value;
	}

	@Override
	public VariableRef asAxis() {
		return this;
	}

	@Override
	public MatrixFunction asVariable() {
		// Builds a named matrix expression from the name, the argument and the value converted by
		// MatrixOps.
		return new NamedExpression(name, argument, MatrixOps.toMatrixExpression(value));
	}
}
