package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.node.BinaryFactory;
import us.evveno.a.number.NumericValue;

public abstract class BinaryCombiner implements BinaryFactory<Expr, NumericValue> {
    @Override
    public NumericValue create(Expr lhs, Expr rhs, CalcContext context) {
        // Left is evaluated before right, so an exception from left means right is never
        // evaluated. combine gets w.convert(v) and the right value, not the raw left value.
        NumericValue v = lhs.evaluateRelation(context);
        NumericValue w = rhs.evaluateRelation(context);
        return combine(w.convert(v), w);
    }

    public abstract NumericValue combine(final NumericValue lhs, final NumericValue rhs);
}
