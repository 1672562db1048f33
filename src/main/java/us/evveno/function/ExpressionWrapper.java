/*
 * Adapts a general expression node to this package's numeric Expr. Differentiation, limit
 * evaluation and simplification first ask the wrapped node for isNumeric, then unwrap in one fixed
 * order: a result that already is an Expr, the value of a ScalarExpr, the single element of a
 * one-column VectorExpr, and the body of a single-value FunctionApplication. Differentiation and
 * limits throw EvalException when none of these apply, while simplify and substitution fall back
 * to a wrapper instead.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.FunctionApplication;
import us.evveno.expr.SymbolRef;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.expr.node.DelegatingNode;
import us.evveno.a.number.NumericValue;
import us.evveno.expr.matrix.ScalarExpr;
import us.evveno.expr.matrix.VectorExpr;

public class ExpressionWrapper extends DelegatingNode<us.evveno.expr.Expr> implements Expr {
    public ExpressionWrapper(us.evveno.expr.Expr inner) {
        super(inner);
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
        // Returns the simplified form, which may be an unwrapped node rather than this wrapper.
        return simplify();
    }

    /**
     * The wrapped node as it was given, e.g. a matrix whose elements the statistics functions read.
     */
    public us.evveno.expr.Expr getFormula() {
        return inner;
    }

    @Override
    public NumericValue evaluateRelation(CalcContext context) {
        // Evaluates the wrapped node directly, without the isNumeric step, and takes its value.
        return inner.evaluate(context).getValue();
    }

    @Override
    @SneakyThrows
    public Expr differentiate(SymbolRef variable) {
        // An Expr result is tried first, so it is used as is even if it is also one of the later
        // types.
        us.evveno.expr.Expr formula = inner.isNumeric();
        if (formula instanceof Expr) {
            return ((Expr) formula).differentiate(variable);
        }
        if (formula instanceof ScalarExpr) {
            return ((ScalarExpr) formula).getValue2().differentiate(variable);
        }
        if (formula instanceof VectorExpr) {
            VectorExpr vector = (VectorExpr) formula;
            // A vector with more than one column falls through the remaining checks and ends in
            // the exception below.
            if (vector.columnCount() == 1) {
                return vector.elementAt(0).differentiate(variable);
            }
        }
        if (formula instanceof FunctionApplication) {
            FunctionApplication fun = (FunctionApplication) formula;
            // Only single-value applications are unwrapped; any other application also ends in the
            // exception.
            if (fun.isSingleValue()) {
                return fun.getBody().differentiate(variable);
            }
        }
        // @SneakyThrows lets the checked EvalException escape although differentiate declares
        // none.
        throw new EvalException("Not number expression");
    }

    @Override
    public LimitValue evaluateAt(LimitPoint point) throws EvalException {
        // Same unwrap order as differentiate, so both handle a given node the same way.
        us.evveno.expr.Expr formula = inner.isNumeric();
        if (formula instanceof Expr) {
            return ((Expr) formula).evaluateAt(point);
        } else if (formula instanceof ScalarExpr) {
            return ((ScalarExpr) formula).getValue2().evaluateAt(point);
        } else if (formula instanceof VectorExpr) {
            VectorExpr vector = (VectorExpr) formula;
            if (vector.columnCount() == 1) {
                return vector.elementAt(0).evaluateAt(point);
            }
        }
        if (formula instanceof FunctionApplication) {
            FunctionApplication fun = (FunctionApplication) formula;
            if (fun.isSingleValue()) {
                return fun.getBody().evaluateAt(point);
            }
        }
        throw new EvalException("Not number expression");
    }

    @Override
    public Expr simplify() {
        // Uses the same unwrap order, but never throws. When nothing unwraps, a new wrapper is
        // built only if isNumeric returned a different node. Otherwise this instance is returned,
        // so simplifying an already settled formula allocates nothing.
        us.evveno.expr.Expr formula = inner.isNumeric();
        if (formula instanceof Expr) {
            return (Expr) formula;
        } else if (formula instanceof ScalarExpr) {
            return ((ScalarExpr) formula).getValue2();
        } else if (formula instanceof VectorExpr) {
            VectorExpr vector = (VectorExpr) formula;
            if (vector.columnCount() == 1) {
                return vector.elementAt(0);
            }
        }
        if (formula instanceof FunctionApplication) {
            FunctionApplication fun = (FunctionApplication) formula;
            if (fun.isSingleValue()) {
                // Only in this case is the unwrapped body simplified further; the other cases
                // return it as found.
                return fun.getBody().simplify();
            }
        }
        if (formula != inner) {
            return new ExpressionWrapper(formula);
        }
        return this;
    }

    @Override
    public Expr substitute2(SymbolRef variable, us.evveno.expr.Expr value) {
        // Substitutes into the wrapped node, then unwraps without calling isNumeric and without a
        // FunctionApplication case.
        us.evveno.expr.Expr formula = inner.substitute(variable, value);
        if (formula instanceof Expr) {
            return (Expr) formula;
        }
        if (formula instanceof ScalarExpr) {
            return ((ScalarExpr) formula).getValue2();
        }
        if (formula instanceof VectorExpr) {
            VectorExpr vector = (VectorExpr) formula;
            if (vector.columnCount() == 1) {
                return vector.elementAt(0);
            }
        }
        // Anything else, including a multi-column vector, is wrapped again; a new wrapper is built
        // even when nothing changed.
        return new ExpressionWrapper(formula);
    }

    @Override
    public ExprType getType() {
        return ExprType.Number;
    }
}
