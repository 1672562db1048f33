/*
 * A named variable used as a numeric expression. Evaluation looks the name up through SymbolRef
 * and accepts either a number or a ScalarExpr, whose value is evaluated further; anything else
 * raises UndefinedVariableException. The derivative is 1 for the variable itself and 0 otherwise.
 * Limit evaluation yields the point's value only for this variable's own limit point.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.UndefinedVariableException;
import us.evveno.expression.parse.Growth;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.expr.matrix.MatrixOps;
import us.evveno.expr.matrix.Expression;
import us.evveno.expr.matrix.ScalarExpr;
import us.evveno.display.GroupInfo;

public class VariableRef extends SymbolRef implements Expr {

    public VariableRef(String name, us.evveno.expr.Expr argument) {
        super(name, argument);
    }

    public VariableRef(String name, us.evveno.expr.Expr argument, GroupInfo info) {
        super(name, argument, info);
    }

    public VariableRef(SymbolRef variable) {
        // Copies the name and argument only; no GroupInfo is passed on.
        super(variable.getName(), variable.getArgument());
    }

    @Override
    public us.evveno.expr.Expr substitute(SymbolRef variable, us.evveno.expr.Expr value) {
        return substitute2(variable, value);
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
    @SneakyThrows
    public NumericValue evaluateRelation(CalcContext context) {
        Function result = super.evaluate(context);
        if (result instanceof NumericValue) {
            return (NumericValue) result;
        }
        if (result instanceof Expression) {
            Expression expr = (Expression) result;
            if (expr instanceof ScalarExpr) {
                // The scalar's value is evaluated again in the same context, so it may itself
                // refer to other variables.
                return ((ScalarExpr) expr).getValue2().evaluateRelation(context);
            }
        }
        // Raised unchecked through @SneakyThrows for any other result.
        throw new UndefinedVariableException(this);
    }

    @Override
    public Expr differentiate(SymbolRef variable) {
        // A null variable counts as a match: x gives 1 with respect to x or to null, and 0 with
        // respect to y.
        if (variable == null || equalsSymbol(variable)) {
            return IntValue.ONE;
        }
        return IntValue.ZERO;
    }

    @Override
    public LimitValue evaluateAt(LimitPoint point) throws EvalException {
        if (equalsSymbol(point.getVariable())) {
            NumericValue value = point.getValue();
            // A finite point yields its plain value; at infinity the sign of the value chooses a
            // negated or a plain Growth.ZERO.
            if (!point.isInfinite()) {
                return new LimitValue(value);
            } else if (value.sign() < 0) {
                return new LimitValue(value, Growth.ZERO.negate());
            } else {
                return new LimitValue(value, Growth.ZERO);
            }
        } else {
            // A point for another variable gives LimitValue.UNDEFINED.
            return LimitValue.UNDEFINED;
        }
    }

    @Override
    public Expr simplify() {
        return this;
    }

    @Override
    public Expr substitute2(SymbolRef variable, us.evveno.expr.Expr value) {
        // MatrixOps turns the substituted result into a scalar expression.
        return MatrixOps.toScalarExpression(super.substitute(variable, value));
    }

    @Override
    public ExprType getType() {
        return ExprType.Number;
    }
}
