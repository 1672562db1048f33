/*
 * Prints a function raised to a power with the exponent between the function name and its
 * parenthesised argument, as in sin^2(x) for name sin, exponent 2 and argument x. Both renderers
 * cast the left operand, so it must be a DelegatingExpr.
 */
package us.evveno.function;

import us.evveno.display.FractionInfo;

/**
 * Represents a function expression raised to a power.
 *
 */
public class Power extends PowerNode {

	public Power(DelegatingExpr function, Expr exponent) {
		super(function, exponent);
	}

	public Power(DelegatingExpr function, Expr exponent, FractionInfo fractionInfo) {
		super(function, exponent, fractionInfo);
	}

	@Override
	public String format3(boolean oldFormattingStyle) {
        DelegatingExpr function = (DelegatingExpr) left;
		return function.getName() + "^" + right.format3(oldFormattingStyle)
            + "(" + function.getArgument().format3(oldFormattingStyle) + ")";
	}

    @Override
    public void appendTo(StringBuilder result, int depth) {
        DelegatingExpr function = (DelegatingExpr) left;
        result.append(function.getName());
        result.append('^');
        right.appendTo(result, 180);
        result.append('(');
        function.getArgument().appendTo(result, 0);
        result.append(')');
    }

}
