/*
 * Computes the least common multiple of exactly two integer-valued arguments. evaluateRelation
 * evaluates and converts the two values, and lcmOf does the arithmetic. simplify folds the node
 * only when every simplified argument is an IntValue. A checked EvalException leaves undeclared
 * via @SneakyThrows or sneakyThrow, and differentiation and limits are refused.
 */
package us.evveno.function;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import us.evveno.display.ExprInfo;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.FunctionListNode;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

/**
 * Represents the lcm() function that evaluates to the least common multiple of its two
 * integer arguments.
 */
public class Lcm extends FunctionListNode<Expr, NumericValue> implements Expr {

    /**
     * Creates a new lcm() function node.
     */
    public Lcm(List<Expr> arguments) {
        super("lcm", arguments);
    }

    /**
     * Creates a new lcm() function node from the specified expression info and function arguments.
     */
    public Lcm(List<Expr> arguments, ExprInfo exprInfo) {
        super("lcm", arguments, exprInfo);
    }

    /**
     * Evaluates this list function using the specified calculation context.
     */
    @Override
    @SneakyThrows
    public NumericValue evaluateRelation(CalcContext context) {
        // A null list or any size but two is rejected before evaluation.
        if (arguments == null || arguments.size() != 2)
            throw new EvalException();
        List<NumericValue> values = new ArrayList<>(arguments.size());
        for (Expr arg : arguments) {
            // Arguments are evaluated in list order with the given context, which is null when
            // this is reached from simplify.
            values.add(arg.evaluateRelation(context));
        }

        NumericValue n0 = values.get(0);
        NumericValue n1 = values.get(1);
        // Whole-number values such as 6.0 become IntValue here; anything still not an IntValue
        // after both conversions throws "Expected integer".
        if (NumberConversions.isInteger(n0))
            n0 = NumberConversions.toInteger(n0);
        if (NumberConversions.isInteger(n1))
            n1 = NumberConversions.toInteger(n1);
        if (!(n0 instanceof IntValue && n1 instanceof IntValue))
            throw new EvalException("Expected integer");

        return lcmOf((IntValue) n0, (IntValue) n1);
    }

    protected static NumericValue lcmOf(IntValue n0, IntValue n1) {
        BigInteger v0 = n0.bigIntegerValue();
        BigInteger v1 = n1.bigIntegerValue();
        BigInteger d = v0.gcd(v1);
        // The gcd is zero only when both inputs are zero, so this guard returns 0 for lcm(0, 0)
        // instead of dividing by zero.
        if (d.signum() == 0)
            return IntValue.ZERO;
        // Dividing before multiplying keeps the intermediate product smaller; for -4 and 6, d is
        // 2, -4 / 2 = -2 and -2 * 6 = -12.
        BigInteger value = v0.divide(d).multiply(v1);
        // The sign is dropped so the result is never negative: -12 becomes 12. For lcm(0, 5), d is
        // 5 and the value is 0.
        if (value.signum() < 0)
            value = value.negate();
        return new IntValue(value);
    }

    @Override
    @SneakyThrows
    public Expr differentiate(SymbolRef variable) {
        throw new EvalException("Not supported");
    }

    @Override
    public LimitValue evaluateAt(LimitPoint point) throws EvalException {
        throw new EvalException("Not supported");
    }

    @Override
    public Expr simplify() {
        try {
            if (arguments == null)
                throw new EvalException();
            List<Expr> result = new ArrayList<>(arguments.size());
            boolean allIntArgs = true;
            for (Expr arg : arguments) {
                Expr simplified = arg.simplify();
                // Stays true only while every simplified argument is an IntValue; an empty or
                // three-element all-integer list still reaches evaluateRelation, which then
                // throws.
                allIntArgs &= simplified instanceof IntValue;
                result.add(simplified);
            }
            Lcm lcm = new Lcm(result);
            // Evaluation uses a null context and happens only in the all-integer case.
            return allIntArgs ? lcm.evaluateRelation(null) : lcm;
        } catch (EvalException e) {
            // Rethrows the same EvalException object without wrapping it, keeping simplify free of
            // a throws clause.
            throw sneakyThrow(e);
        }
    }

    @Override
    public us.evveno.expr.Expr substitute(SymbolRef var, us.evveno.expr.Expr value) {
        return substitute2(var, value);
    }

    @Override
    public us.evveno.expr.Expr isNumeric() {
        return simplify();
    }

    @Override
    public Function evaluate(CalcContext context) {
        return evaluateRelation(context);
    }

    @Override
    public Expr substitute2(SymbolRef var, us.evveno.expr.Expr value) {
        // The substituted copy is built from fresh arguments and carries no ExprInfo.
        List<Expr> list = new ArrayList<>(arguments.size());
        for (Expr arg : arguments) {
            list.add(arg.substitute2(var, value));
        }
        return new Lcm(list);
    }

    @Override
    public ExprType getType() {
        return ExprType.Number;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure turns the cast into a no-op, so the throwable passes through unchanged,
        // and the declared return type lets the call sit after throw.
        throw (T) thrown;
    }

}
