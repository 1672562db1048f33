/*
 * Renders a derivative of a named function as the function's name, a derivative mark, then its
 * argument in parentheses. Both renderers cast the operand to DelegatingExpr to read that name and
 * argument, so the operand must be one.
 */
package us.evveno.function;

import us.evveno.display.BracketInfo;
import us.evveno.display.TokenTable;
import us.evveno.expr.SymbolRef;

/**
 * Represents a first or second derivative function.
 *
 */
public class AngleFunction extends DerivativeFunction {

    public AngleFunction(DelegatingExpr function, SymbolRef variable, boolean isSecondDerivative,
                         BracketInfo bracketInfo) {
        super(function, variable, isSecondDerivative, bracketInfo);
    }

    @Override
    public String format3(boolean oldFormattingStyle) {
        // Only the formatting-style flag picks the mark here: the minutes token for the old style,
        // the prime token otherwise.
        String angle = oldFormattingStyle ? TokenTable.minutes.getText() : TokenTable.prime.getText();
        DelegatingExpr function = (DelegatingExpr) this.operand;
        return function.getName() + angle + "(" + function.getArgument().format3(oldFormattingStyle) + ")";
    }

    @Override
    public void appendTo(StringBuilder result, int depth) {
        DelegatingExpr function = (DelegatingExpr) this.operand;
        result.append(function.getName());
        result.append(TokenTable.minutes.getText());
        result.append('(');
        function.getArgument().appendTo(result, 0);
        result.append(')');
    }

}
