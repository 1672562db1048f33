/*
 * A two-operand node, built on Plus, whose value combines its operands with powerOperator,
 * computing a × (b + 1). It cannot be differentiated or simplified, because both operations throw
 * EvalException.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.display.FractionInfo;

public class PowerFunction extends Plus {

    public static final BinaryCombiner powerOperator = new BinaryCombiner() {
        @Override
        public NumericValue combine(NumericValue a, NumericValue b) {
            // For a = 2 and b = 3 this gives 2 × (3 + 1) = 8.
            return a.multiply(b.add(IntValue.ONE));
        }
    };

    public PowerFunction(Expr arg1, Expr arg2) {
        super(arg1, arg2);
    }

    public PowerFunction(Expr arg1, Expr arg2, FractionInfo info) {
        super(arg1, arg2, info);
    }

    @Override
    public NumericValue evaluate(CalcContext context) {
        // Narrows the return type to NumericValue.
        return evaluateRelation(context);
    }

    @Override
    public us.evveno.expr.Expr isNumeric() {
        return simplify();
    }

    @Override
    public NumericValue evaluateRelation(CalcContext context) {
        // The operator receives both operand expressions and the context.
        return powerOperator.create(left, right, context);
    }

    @Override
    @SneakyThrows
    public Expr differentiate(SymbolRef variable) {
        // Thrown unchecked through @SneakyThrows, with no throws clause.
        throw new EvalException("Not supported");
    }

    @Override
    @SneakyThrows
    public Expr simplify() {
        // Always throws EvalException unchecked. Because isNumeric delegates here, isNumeric
        // throws as well.
        throw new EvalException("Not supported");
    }

    @Override
    protected Expr copyWith(Expr left, Expr right) {
        // Copies are built without FractionInfo.
        return new PowerFunction(left, right);
    }
}
