/*
 * Represents the first or second derivative of an operand, written with a postfix prime or double
 * prime. Evaluation, limits and simplification all differentiate the operand symbolically, twice
 * when secondOrder is set, and then work on the result. When no variable is given and the operand
 * is a built-in function of a constant, builtInAtValue instead differentiates the function itself
 * and substitutes the constant back in.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.display.BracketInfo;
import us.evveno.display.TokenTable;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.UnaryNode2;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

public class DerivativeFunction extends UnaryFunction {
	/**
	 * Variable to differentiate by. Null is allowed, and it is the case builtInAtValue handles.
	 */
	protected SymbolRef variable;
	protected boolean secondOrder;

	@Override
	public Function evaluate(CalcContext context) {
		return evaluateRelation(context);
	}

	@Override
	public us.evveno.expr.Expr isNumeric() {
		return simplify();
	}

	public DerivativeFunction(Expr operand, SymbolRef variable) {
		super(operand);
		this.variable = variable;
	}

	public DerivativeFunction(Expr operand, SymbolRef variable, boolean secondOrder,
			BracketInfo source) {
		super(operand, source);
		this.variable = variable;
		this.secondOrder = secondOrder;
	}

	@Override
	@SneakyThrows
	public NumericValue evaluateRelation(CalcContext context) {
		if (operand == null) {
			// EvalException is checked; @SneakyThrows lets it escape this method, which declares
			// no throws clause.
			throw new EvalException();
		}
		Expr differential = builtInAtValue();
		if (differential == null) {
			differential = operand.differentiate(variable);
			if (secondOrder) {
				differential = differential.differentiate(variable);
			}
		}
		return differential.evaluateRelation(context);
	}

	/**
	 * sin'(a) for a built-in function and a constant a is the derivative of the function at a
	 * (the derivative of the constant sin(a) would be zero); null for any other operand.
	 */
	protected Expr builtInAtValue() {
		// Applies only when there is no variable, the operand is a DelegatingExpr, and the
		// argument's derivative simplifies to zero, meaning the argument is constant.
		if (variable != null || !(operand instanceof DelegatingExpr)
				|| !NumberConversions.isZero(((DelegatingExpr) operand).argument.differentiate(null).simplify())) {
			return null;
		}
		DelegatingExpr function = (DelegatingExpr) operand;
		// The fresh variable t stands in for the constant argument so the function itself can be
		// differentiated. rebuildWith must return a node that still contains t.
		VariableRef t = new VariableRef("t", null);
		Expr differential = function.rebuildWith(t).differentiate(t);
		if (secondOrder) {
			differential = differential.differentiate(t);
		}
		// Putting the argument back in place of t yields the derivative evaluated at that
		// constant.
		return differential.substitute2(t, function.argument);
	}

	@Override
	protected Expr rebuild(Expr child) {
		// A zero child has zero derivative, so differentiation is skipped.
		if (NumberConversions.isZero(child)) {
			return IntValue.ZERO;
		}
		Expr differential = child.differentiate(variable);
		if (secondOrder) {
			differential = differential.differentiate(variable);
		}
		return differential.simplify();
	}

	@Override
	public LimitValue evaluateAt(LimitPoint point) throws EvalException {
		Expr differential = operand.differentiate(variable);
		if (secondOrder) {
			differential = differential.differentiate(variable);
		}
		// Differentiates first and then takes the limit of the result, because evaluateWith below
		// cannot get a derivative from the operand's limit value alone.
		return differential.evaluateAt(point);
	}

	@Override
	protected LimitValue evaluateWith(LimitValue value, LimitPoint point) throws EvalException {
		throw new EvalException();
	}

	@Override
	public Expr simplify() {
		Expr atValue = builtInAtValue();
		if (atValue != null) {
			return atValue.simplify();
		}
		Expr operand1 = operand.simplify();
		// A simplified operand that is a constant has a derivative of zero, of either order.
		if (operand1 instanceof ConstantFunction) {
			return IntValue.ZERO;
		}

		Expr differential = operand1.differentiate(variable);
		if (secondOrder) {
			differential = differential.differentiate(variable);
		}
		return differential.simplify();
	}

	@Override
	protected Expr wrapNew(Expr child) {
		return new DerivativeFunction(child, variable, secondOrder, null);
	}

	@Override
	public String getName() {
		// A double quote marks the second derivative and a single quote the first.
		return secondOrder ? "\"" : "'";
	}

	@Override
	public boolean isPrefix() {
		return false;
	}

	@Override
	public String format3(boolean unicode) {
		StringBuilder builder = new StringBuilder();
		if (operand.getSeries() >= getSeries()) {
			builder.append(operand.format3(unicode));
		} else {
			builder.append("(");
			builder.append(operand.format3(unicode));
			builder.append(")");
		}
		if (secondOrder) {
			builder.append(unicode ? TokenTable.seconds.getText() : TokenTable.quote.getText());
		} else {
			builder.append(unicode ? TokenTable.minutes.getText() : TokenTable.prime.getText());
		}
		return builder.toString();
	}

	@Override
	public void appendTo(StringBuilder builder, int priority) {
		int p = getSeries();
		if (operand.getSeries() >= p) {
			operand.appendTo(builder, p);
		} else {
			builder.append("(");
			operand.appendTo(builder, 0);
			builder.append(")");
		}
		if (secondOrder) {
			builder.append(TokenTable.seconds.getText());
		} else {
			builder.append(TokenTable.minutes.getText());
		}
	}

	@Override
	protected boolean equivalentNode(UnaryNode2<?, ?> node) {
		if (node instanceof DerivativeFunction) {
			DerivativeFunction df = (DerivativeFunction) node;
			if (secondOrder != df.isSecondOrder()) {
				return false;
			} else {
                SymbolRef otherVar = df.getVariable();
                // Variables match when they are the same object, when this node's variable is
                // null, or when they are equal. A null variable on the other node matches only a
                // null here.
                return (variable == otherVar || variable == null || (otherVar != null && variable.equals(otherVar)))
				       && getOperand().isEquivalent(node.getOperand());
			}
		}
		return false;
	}

	public SymbolRef getVariable() {
		return variable;
	}

	public boolean isSecondOrder() {
		return secondOrder;
	}
}
