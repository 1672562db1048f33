package us.evveno.function;

import us.evveno.a.number.NumericValue;

public abstract class Reducer implements us.evveno.expr.node.BinaryCombiner<us.evveno.expr.Expr> {
    private BinaryCombiner combiner;

    @Override
    public us.evveno.expr.Expr combine(us.evveno.expr.Expr lhs, us.evveno.expr.Expr rhs) {
        // A Node that is not an Expr throws ClassCastException here.
        return reduce((Expr) lhs, (Expr) rhs);
    }

    public Reducer(BinaryCombiner combiner)
    {
        this.combiner = combiner;
    }

    public Expr reduce(Expr lhs, Expr rhs) {
        // Both sides are simplified before any folding.
        lhs = lhs.simplify();
        rhs = rhs.simplify();
        Expr expr;
        if (lhs instanceof NumericValue && rhs instanceof NumericValue) {
            // Two numbers fold through the combiner with the same operand shape as
            // BinaryCombiner.create (rhs.convert(lhs), rhs), so reduction matches evaluation. Other
            // pairs go to apply.
            NumericValue num = ((NumericValue)rhs).convert((NumericValue)lhs);
            expr = combiner.combine(num, (NumericValue)rhs).simplifyParts();
        } else {
            expr = apply(lhs, rhs);
        }
        return expr;
    }

    public abstract Expr apply(Expr lhs, Expr rhs);
}
