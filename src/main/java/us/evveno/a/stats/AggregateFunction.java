package us.evveno.a.stats;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.node.FunctionListNode;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.function.Expr;
import us.evveno.function.ExpressionWrapper;

/**
 * Base for functions over a list of real values. Arguments are evaluated and flattened into one
 * list in argument order, and subclasses supply evaluate and withArguments.
 */
public abstract class AggregateFunction extends FunctionListNode<Expr, NumericValue> implements Expr {

    public AggregateFunction(String name, List<Expr> arguments) {
        super(name, arguments);
    }

    public AggregateFunction(String name, List<Expr> arguments, ExprInfo exprInfo) {
        super(name, arguments, exprInfo);
    }

    /**
     * Collects the real values of all arguments and aggregates them.
     */
    @Override
    @SneakyThrows
    public NumericValue evaluateRelation(CalcContext context) {
        List<RealValue> values;

        // A null or empty argument list is an error. Matrix arguments whose cells are all null can
        // still leave the value list empty, and evaluate then receives that empty list.
        if (arguments == null || arguments.size() == 0) {
            throw new EvalException();
        }

        values = new ArrayList<RealValue>(arguments.size());

        for (Expr argument : arguments) {
            collectValues(context, values, argument);
        }

        return evaluate(values);
    }

    protected void collectValues(CalcContext context, List<RealValue> values, Expr argument) throws EvalException {
        NumericValue value;

        // Wrappers are unwrapped rather than evaluated, so a matrix contributes each of its
        // elements instead of one value.
        if (argument instanceof ExpressionWrapper) {
            collectValues(context, values, (ExpressionWrapper) argument);
        }
        else {
            // Any other argument must evaluate to a real value. A complex or other result fails
            // the whole aggregate.
            value = argument.evaluateRelation(context);

            if (argument instanceof ExpressionWrapper) {
                collectValues(context, values, (ExpressionWrapper) argument);
            }
            else if (value instanceof RealValue) {
                values.add((RealValue) value);
            }
            else {
                throw new EvalException("Expected real value");
            }
        }
    }

    /**
     * Only wrapped matrices are accepted. Any other wrapped expression fails, with its text in the
     * message.
     */
    protected void collectValues(CalcContext context, List<RealValue> values, ExpressionWrapper arg) throws EvalException {
        us.evveno.expr.Expr argument;
        NumericValue value;

        argument = arg.getFormula();
        if (argument instanceof MatrixExpr) {
            for (Expr element : ((MatrixExpr) argument).evaluateRelation(context)) {
                // Null matrix cells are skipped and not counted, so they do not change N in the
                // mean or variance.
                if (element == null) continue;

                value = element.evaluateRelation(context);
                if (value instanceof RealValue) {
                    values.add((RealValue) value);
                }
                else {
                    throw new EvalException("Expected real value");
                }
            }
        }
        else {
            throw new EvalException("Not supported: " + argument);
        }

    }

    /**
     * Not supported for aggregate functions.
     */
    @Override
    @SneakyThrows
    public Expr differentiate(SymbolRef x) {
        throw new EvalException("Not supported");
    }

    @Override
    public LimitValue evaluateAt(LimitPoint limitPoint) throws EvalException {
        // Limits of aggregates are not supported either.
        throw new EvalException("Not supported");
    }

    @Override
    public us.evveno.expr.Expr isNumeric() {
        // Reduction is the same as simplification here.
        return simplify();
    }

    /**
     * Simplify yields either a simplified symbolic expression or a number.
     */
    @Override
    @SneakyThrows
    public Expr simplify() {
        List<Expr> simplifiedArguments;
        Expr simplifiedExpr;
        boolean allNumbers;
        AggregateFunction simplified;

        if (arguments == null) {
            throw new EvalException();
        }

        allNumbers = true;
        simplifiedArguments = new ArrayList<Expr>(arguments.size());

        for (Expr arg : arguments) {
            simplifiedExpr = arg.simplify();
            // A single non-real argument keeps the whole node symbolic.
            allNumbers = simplifiedExpr instanceof RealValue ? allNumbers : false;
            simplifiedArguments.add(simplifiedExpr);
        }

        // The copy keeps the subclass kind, including the sample or population flag, but takes the
        // simplified arguments.
        simplified = withArguments(simplifiedArguments);

        // With only real arguments the node collapses to its value. A null context is passed
        // because every argument is already a number.
        return allNumbers ? simplified.evaluateRelation((CalcContext) null) : simplified;
    }

    /**
     * Substitutes an expression for a symbol.
     */
    @Override
    public us.evveno.expr.Expr substitute(SymbolRef x, us.evveno.expr.Expr value) {
        return substitute2(x, value);
    }

    @Override
    public Function evaluate(CalcContext context) {
        return evaluateRelation(context);
    }

    /**
     * Symbolic substitution. This method returns a new expression in which all
     * occurrences of a symbol are replaced with an expression.
     */
    @Override
    public Expr substitute2(SymbolRef x, us.evveno.expr.Expr value) {
        List<Expr> subArguments;

        // Each argument is replaced on its own, and a new node of the same kind is built from the
        // results.
        subArguments = new ArrayList<Expr>(arguments.size());
        for (Expr arg : arguments) {
            subArguments.add(arg.substitute2(x, value));
        }

        return withArguments(subArguments);
    }

    /**
     * Aggregate functions always yield a {@code Number}.
     */
    @Override
    public ExprType getType() {
        return ExprType.Number;
    }

    /**
     * Receives the flattened real values in argument order. It throws for lists it cannot
     * aggregate.
     */
    protected abstract NumericValue evaluate(List<RealValue> values) throws EvalException;

    /**
     * Builds a node of the same kind with new arguments. Both simplify and replace depend on it.
     */
    protected abstract AggregateFunction withArguments(List<Expr> arguments);

}
