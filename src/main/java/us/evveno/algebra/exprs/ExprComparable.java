package us.evveno.algebra.exprs;

import us.evveno.expr.EvalException;
import us.evveno.function.Expr;

/**
 * An expression that can be ordered against another one.
 */
public interface ExprComparable extends Expr {

    /**
     * Throws EvalException when the two cannot be ordered. QuietComparator counts that as equal.
     */
    int compareWith(ExprComparable other) throws EvalException;
    
}
