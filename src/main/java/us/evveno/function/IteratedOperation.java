/*
 * Defines a template for operations built from a run of terms, where subclasses supply the start
 * value, each term, the step and how two values combine. Both paths call initialValue once and
 * then repeat hasNextTerm, the term method and advance in that order, with advance moving the
 * context on to the next term. evaluateRelation combines numeric values inside a ChildContext
 * built from the caller's context. simplify combines symbolic terms in a fresh CalcContext.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.context.ChildContext;
import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.a.number.NumericValue;

public abstract class IteratedOperation extends DelegatingExpr {
    public IteratedOperation(String name, Expr argument, ExprInfo info) {
        super(name, argument, info);
    }

    public IteratedOperation(String name, Expr argument) {
        super(name, argument);
    }

    @Override
    @SneakyThrows
    public NumericValue evaluateRelation(CalcContext ctx) {
        ChildContext childCtx = new ChildContext(ctx);
        NumericValue result = initialValue(childCtx);
        while (hasNextTerm(childCtx)) {
            NumericValue term = evaluateTerm(childCtx);
            result = combineValues(result, term);
            advance(childCtx);
            // This is checked after every term, so a frozen caller context stops a long evaluation
            // with an EvalException between terms.
            if (ctx.isFrozen()) {
                throw new EvalException("Interrupted");
            }
        }
        return result;
    }

    @Override
    @SneakyThrows
    public Expr simplify() {
        CalcContext ctx = new CalcContext();
        Expr result = initialValue(ctx);
        int count = 0;
        while (hasNextTerm(ctx)) {
            Expr t = termExpression(ctx);
            result = combineTerms(result, t);
            advance(ctx);
            // The symbolic expansion is capped at 100 terms. evaluateRelation has no such cap.
            if (++count >= 100 && hasNextTerm(ctx)) {
                throw new EvalException("Too many elements");
            }
        }
        return result;
    }

    protected abstract Expr combineTerms(Expr t1, Expr t2);

    protected abstract NumericValue combineValues(NumericValue v1,
            NumericValue v2);

    protected abstract NumericValue initialValue(CalcContext ctx) throws EvalException;

    protected abstract boolean hasNextTerm(CalcContext ctx) throws EvalException;

    protected abstract NumericValue evaluateTerm(CalcContext ctx);

    protected abstract Expr termExpression(CalcContext ctx);

    public abstract us.evveno.expr.Expr getStart();

    public abstract us.evveno.expr.Expr getEnd();

    protected abstract void advance(CalcContext ctx);
}
