/*
 * Treats a function application as a numeric expression. Evaluation runs the inherited application
 * logic and requires a NumericValue result. Differentiation, limits and simplification all work on
 * the body returned by getBody. Substitution rebuilds the node from substituted arguments with the
 * same definition.
 */
package us.evveno.function;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.context.FunctionDefinition;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.FunctionApplication;
import us.evveno.expr.SymbolRef;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.a.number.NumericValue;
import us.evveno.display.ExprInfo;

public class ExpressionSum extends FunctionApplication implements Expr {

    public ExpressionSum(FunctionDefinition definition, List<us.evveno.expr.Expr> arguments) {
        super(definition, arguments);
    }

    public ExpressionSum(FunctionDefinition definition, List<us.evveno.expr.Expr> arguments, ExprInfo info) {
        super(definition, arguments, info);
    }

    @Override
    public us.evveno.expr.Expr substitute(SymbolRef symbol, us.evveno.expr.Expr value) {
        return substitute2(symbol, value);
    }

    @Override
    public Function evaluate(CalcContext context) {
        // Routes through evaluateRelation, so a non-numeric result fails here too.
        return evaluateRelation(context);
    }

    @Override
    public us.evveno.expr.Expr isNumeric() {
        // Simplification replaces this node by its simplified body.
        return simplify();
    }

    @Override
    @SneakyThrows
    public NumericValue evaluateRelation(CalcContext context) {
        // super.evaluate is FunctionApplication's evaluation, so this does not loop back into
        // evaluate.
        Function result = super.evaluate(context);
        if (result instanceof NumericValue) {
            return (NumericValue) result;
        }
        // @SneakyThrows lets this checked EvalException escape without a throws clause.
        throw new EvalException("Not number");
    }

    @Override
    public Expr differentiate(SymbolRef variable) {
        return getBody().differentiate(variable);
    }

    @Override
    public LimitValue evaluateAt(LimitPoint point) throws EvalException {
        return getBody().evaluateAt(point);
    }

    @Override
    public Expr simplify() {
        return getBody().simplify();
    }

    @Override
    public Expr substitute2(SymbolRef symbol, us.evveno.expr.Expr value) {
        Expr result = this;
        // With null or empty arguments nothing is substituted and this same node is returned.
        if (arguments != null && arguments.size() > 0) {
            List<us.evveno.expr.Expr> list = new ArrayList<>();
            for (us.evveno.expr.Expr argument : arguments) {
                list.add(argument.substitute(symbol, value));
            }
            // The copy keeps the definition but is built without any ExprInfo.
            result = new ExpressionSum(definition, list);
        }
        return result;
    }

    @Override
    public ExprType getType() {
        return ExprType.Number;
    }
}
