/*
 * Postfix percent: a unary node whose numeric value is its operand divided by 100. Simplification
 * divides at once when the simplified operand is a number; otherwise it wraps that operand again.
 * Formatting writes the operand, bracketed when its series is lower than this node's, then "%" for
 * a real-number operand or "*1%" for anything else.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Function;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.RealValue;
import us.evveno.a.number.NumericValue;
import us.evveno.display.BracketInfo;

public class PercentFunction extends UnaryFunction {

    public static final TermMapper percentOperator = new TermMapper() {
        @Override
        public NumericValue mapTerm(NumericValue term) {
            // For example, 50 maps to 50/100.
            return term.divide(new IntValue(100L));
        }
    };

    public PercentFunction(Expr arg) {
        super(arg);
    }

    public PercentFunction(Expr arg, BracketInfo info) {
        super(arg, info);
    }

    @Override
    public Function evaluate(CalcContext context) {
        return evaluateRelation(context);
    }

    @Override
    public us.evveno.expr.Expr isNumeric() {
        return simplify();
    }

    @Override
    public NumericValue evaluateRelation(CalcContext context) {
        return percentOperator.create(operand, context);
    }

    @Override
    protected Expr rebuild(Expr arg) {
        // Zero percent of anything is zero, so a zero argument collapses to IntValue.ZERO instead
        // of a new node.
        if (NumberConversions.isZero(arg)) {
            return IntValue.ZERO;
        }
        return new PercentFunction(arg);
    }

    @Override
    protected LimitValue evaluateWith(LimitValue argValue, LimitPoint point) {
        return new LimitValue(percentOperator.mapTerm(argValue.getValue()));
    }

    @Override
    public Expr simplify() {
        Expr expr = operand.simplify();
        if (expr instanceof NumericValue) {
            return percentOperator.mapTerm((NumericValue) expr);
        }
        // The rebuilt node carries no BracketInfo.
        return new PercentFunction(expr);
    }

    @Override
    protected Expr wrapNew(Expr expr) {
        return new PercentFunction(expr);
    }

    @Override
    public String getName() {
        return "%";
    }

    @Override
    public boolean isPrefix() {
        return false;
    }

    @Override
    public int getSeries() {
        // A real-number operand keeps the inherited series; any other operand gives 130, which
        // format3 and appendTo compare against to decide on brackets.
        return operand instanceof RealValue
                ? super.getSeries() : 130;
    }

    @Override
    public String format3(boolean isUnicode) {
        StringBuilder sb = new StringBuilder();
        // For example, a non-real operand with series 100 is below 130 and is written as
        // (operand)*1%.
        if (operand.getSeries() >= getSeries()) {
            sb.append(operand.format3(isUnicode));
        } else {
            sb.append("(");
            sb.append(operand.format3(isUnicode));
            sb.append(")");
        }
        if (operand instanceof RealValue) {
            sb.append("%");
        } else {
            sb.append("*1%");
        }
        return sb.toString();
    }

    @Override
    public void appendTo(StringBuilder sb, int series) {
        int fs = getSeries();
        if (operand.getSeries() >= fs) {
            // Unbracketed operands are written with this node's series as context; inside brackets
            // the context drops to 0.
            operand.appendTo(sb, fs);
        } else {
            sb.append("(");
            operand.appendTo(sb, 0);
            sb.append(")");
        }
        if (operand instanceof RealValue) {
            sb.append("%");
        } else {
            sb.append("*1%");
        }
    }
}
