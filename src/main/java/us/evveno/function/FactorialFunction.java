/*
 * Represents a postfix factorial. FACTORIAL_OPERATION accepts only integer values, so evaluating,
 * taking limits of or simplifying a non-integer numeric operand fails with EvalException. simplify
 * keeps a non-numeric operand inside a new factorial node.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.display.BracketInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Function;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

public class FactorialFunction extends UnaryFunction {
	public static final TermMapper FACTORIAL_OPERATION = new TermMapper() {
		@Override
		@SneakyThrows
		public NumericValue mapTerm(NumericValue value) {
			// Integer values are converted and their factorial taken, so 5 gives 120.
			// @SneakyThrows lets the checked EvalException escape mapTerm.
			if (NumberConversions.isInteger(value)) {
				return NumberConversions.toInteger(value).factorial();
			} else {
				throw new EvalException("Not integer");
			}
		}
	};

	@Override
	public Function evaluate(CalcContext context) {
		return evaluateRelation(context);
	}

	@Override
	public us.evveno.expr.Expr isNumeric() {
		return simplify();
	}

	public FactorialFunction(Expr operand) {
		super(operand);
	}

	public FactorialFunction(Expr operand, BracketInfo source) {
		super(operand, source);
	}

	@Override
	public NumericValue evaluateRelation(CalcContext context) {
		return FACTORIAL_OPERATION.create(operand, context);
	}

	@Override
	protected Expr rebuild(Expr operand) {
		// Zero collapses to plain zero; any other operand is rewrapped.
		if (NumberConversions.isZero(operand)) {
			return IntValue.ZERO;
		}
		return new FactorialFunction(operand);
	}

	@Override
	protected LimitValue evaluateWith(LimitValue value, LimitPoint point) {
		return new LimitValue(FACTORIAL_OPERATION.mapTerm(value.getValue()));
	}

	@Override
	public Expr simplify() {
		Expr operand = this.operand.simplify();
		if (operand instanceof NumericValue) {
            // A numeric operand is computed at once, so simplifying 2.5! throws rather than
            // keeping the node.
            return FACTORIAL_OPERATION.mapTerm((NumericValue) operand);
		}
		return new FactorialFunction(operand);
	}

	@Override
	protected Expr wrapNew(Expr child) {
		return new FactorialFunction(child);
	}

	@Override
	public String getName() {
		return "!";
	}

	@Override
	public boolean isPrefix() {
		return false;
	}
}
