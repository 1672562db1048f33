/*
 * Computes cube roots as a RootFunction of degree three, with a direct Math.cbrt path for real
 * inputs, and renders itself as cbrt(...).
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.display.ExprInfo;

public class CbrtFunction extends RootFunction {

	public CbrtFunction(Expr argument) {
		super(argument, IntValue.THREE);
		this.name = "cbrt";
	}

	public CbrtFunction(Expr argument, ExprInfo info) {
		super(argument, IntValue.THREE, info);
		this.name = "cbrt";
	}

	@Override
	protected NumericValue evaluateWith(NumericValue x, CalcContext ctx) {
		// Math.cbrt accepts negative input, so every real value takes this path, not just
		// non-negative ones: -8 gives -2.0.
		if (x instanceof RealValue) {
			double a = NumberConversions.toDouble(x);
			return new RealNumber(Math.cbrt(a));
		}
		return super.evaluateWith(x, ctx);
	}

	@Override
	public String format3(boolean preferExpr) {
		return "cbrt(" + argument.format3(preferExpr) + ")";
	}

	@Override
	public void appendTo(StringBuilder b, int precedence) {
		b.append("cbrt(");
		argument.appendTo(b, 0);
		b.append(")");
	}

}
