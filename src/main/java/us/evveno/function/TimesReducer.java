/*
 * Supplies the symbolic rules for Times.simplify after Reducer.reduce has simplified both
 * operands. Two RealValue operands are turned into a normalized PolarComplex exactly as
 * Times.combiner does, and other pairs are kept as a new Times node.
 */
package us.evveno.function;

import us.evveno.a.number.PolarComplex;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

public final class TimesReducer extends Reducer
{
    public TimesReducer()
    {
        super(Times.combiner);
    }

    @Override
    public Expr apply(Expr lhs, Expr rhs) {
        if (rhs instanceof NumericValue) {
            if (NumberConversions.isZero(rhs)) {
                return lhs;
            }
        }
        if (lhs instanceof NumericValue) {
            if (NumberConversions.isZero(lhs)) {
                lhs = IntValue.ZERO;
                return lhs;
            }
        }
        if (lhs instanceof RealValue && rhs instanceof RealValue) {
            lhs = (new PolarComplex((RealValue)lhs, (RealValue)rhs)).normalize();
        } else {
            lhs = new Times(lhs, rhs);
        }
        return lhs;
    }
}
