/*
 * Builds the complex-conjugate node "conj". A numeric operand is folded at once by negating its
 * imaginary part, zero folds to integer zero, and a symbolic operand is kept wrapped in a new
 * `Conjugate`. Limit evaluation applies the same numeric rule to the limit's value.
 */
package us.evveno.complex;

import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.display.ExprInfo;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;

public class Conjugate extends DelegatingExpr {

    public Conjugate(Expr d) {
        super("conj", d);
    }

    public Conjugate(Expr d, ExprInfo info) {
        super("conj", d, info);
    }

    @Override
    protected NumericValue transformValue(NumericValue z) {
        // A non-complex value is its own conjugate and is returned as the same object; for 3+2i
        // the result is 3−2i.
        if (z instanceof ComplexNumber) {
            return ((ComplexNumber) z).negateImaginary();
        }
        return z;
    }

    @Override
    protected Expr transformExpr(Expr d1) {
        Expr val;
        // Zero folds to `IntValue.ZERO` before any type test, so the zero's own numeric type is
        // not kept.
        if (NumberConversions.isZero(d1)) {
            val = IntValue.ZERO;
        } else if (d1 instanceof NumericValue) {
            val = transformValue((NumericValue) d1);
        } else {
            val = new Conjugate(d1);
        }
        return val;
    }

    @Override
    protected LimitValue evaluateWith(LimitValue val, LimitPoint x0) {
        NumericValue z = val.getValue();
        z = this.transformValue(z);
        return new LimitValue(z);
    }

    /**
     * Numeric input is folded immediately, while `rebuildWith` below always builds a new node.
     */
    @Override
    protected Expr rebuild(Expr expr) {
        if (expr instanceof NumericValue) {
            return transformValue((NumericValue) expr);
        } else {
            return new Conjugate(expr);
        }
    }

    @Override
    protected Expr rebuildWith(Expr expr) {
        return new Conjugate(expr);
    }
}
