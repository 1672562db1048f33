/*
 * Prefix ± operator: a unary node whose value is a SetList holding its operand and the operand's
 * negation. A zero value stays a plain zero, whether the node is evaluated, rebuilt or simplified
 * to a number.
 */
package us.evveno.function;

import java.util.ArrayList;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Function;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.algebra.exprs.SetList;

public class PlusMinusFunction extends UnaryFunction {
    public static final TermMapper plusMinusOperator = new TermMapper() {
        @Override
        public NumericValue mapTerm(NumericValue term) {
            // Zero has no distinct negation, so it is returned as is; 3, for example, becomes a
            // set of 3 and −3, in that order.
            if (term.sign() != 0) {
                // Capacity 2 fits exactly the two entries added below.
                List list = new ArrayList<>(2);
                list.add(term);
                list.add(term.negateValue());
                term = new SetList(list);
            }
            return term;
        }
    };

    public PlusMinusFunction(Expr arg) {
        super(arg);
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
        return plusMinusOperator.create(operand, context);
    }

    @Override
    protected Expr rebuild(Expr arg) {
        // A zero argument collapses to IntValue.ZERO rather than a new ± node.
        if (NumberConversions.isZero(arg)) {
            return IntValue.ZERO;
        }
        return new PlusMinusFunction(arg);
    }

    @Override
    protected LimitValue evaluateWith(LimitValue argValue, LimitPoint point) {
        // Only the value of the argument's limit is mapped, and the result is built from the
        // mapped value alone.
        return new LimitValue(plusMinusOperator.mapTerm(argValue.getValue()));
    }

    @Override
    public Expr simplify() {
        Expr expr = operand.simplify();
        if (expr instanceof NumericValue) {
            // A numeric operand is expanded now; any other stays inside a new node.
            return plusMinusOperator.mapTerm((NumericValue) expr);
        }
        return new PlusMinusFunction(expr);
    }

    @Override
    protected Expr wrapNew(Expr expr) {
        return new PlusMinusFunction(expr);
    }

    @Override
    public String getName() {
        return "\u00b1";
    }

    @Override
    public boolean isPrefix() {
        return true;
    }
}
