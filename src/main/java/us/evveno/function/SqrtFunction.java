/*
 * Computes square roots as a RootFunction of degree two, evaluating non-negative reals directly,
 * and renders itself as sqrt(...).
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.display.ExprInfo;

public class SqrtFunction extends RootFunction {
	/**
	 * These shared instances have the constants two and three as arguments. Both are square roots,
	 * since each constructor here fixes the degree at two.
	 */
	public static final SqrtFunction SQRT_DEFAULT = new SqrtFunction(IntValue.TWO);
	public static final SqrtFunction SQRT_ALT = new SqrtFunction(IntValue.THREE);

	public SqrtFunction(Expr argument) {
		super(argument, IntValue.TWO);
		this.name = "sqrt";
	}

	public SqrtFunction(Expr argument, ExprInfo info) {
		super(argument, IntValue.TWO, info);
		this.name = "sqrt";
	}

	@Override
	protected NumericValue evaluateWith(NumericValue x, CalcContext ctx) {
		// Negative reals and non-real values go to RootFunction, where Math.sqrt would otherwise
		// give NaN, as for -4.
		if (x instanceof RealValue && x.sign() >= 0) {
			double a = NumberConversions.toDouble(x);
			return new RealNumber(Math.sqrt(a));
		}
		return super.evaluateWith(x, ctx);
	}

	@Override
	public String format3(boolean preferExpr) {
		return "sqrt(" + argument.format3(preferExpr) + ")";
	}

	@Override
	public void appendTo(StringBuilder b, int precedence) {
		b.append("sqrt(");
		argument.appendTo(b, 0);
		b.append(")");
	}
}
