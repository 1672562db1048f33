/*
 * Builds the real-part node "Re". A numeric operand folds to its real component, a symbolic
 * operand is kept wrapped in a new `Real`, and zero folds to integer zero. Limit evaluation
 * applies the same rule to the limit's value.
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

public class Real extends DelegatingExpr {

    public Real(Expr d) {
        super("Re", d);
    }

    public Real(Expr d, ExprInfo info) {
        super("Re", d, info);
    }

    @Override
    protected NumericValue transformValue(NumericValue z) {
        // A non-complex value is already real and is returned unchanged; Re(3+2i) gives 3.
        if (z instanceof ComplexNumber) {
            return ((ComplexNumber) z).getReal();
        }
        return z;
    }

    @Override
    protected Expr transformExpr(Expr d1) {
        Expr val;
        // Zero is checked first so the result is always `IntValue.ZERO` for a zero operand,
        // whatever its numeric type.
        if (NumberConversions.isZero(d1)) {
            val = IntValue.ZERO;
        } else if (d1 instanceof NumericValue) {
            val = transformValue((NumericValue) d1);
        } else {
            val = new Real(d1);
        }
        return val;
    }

    @Override
    protected LimitValue evaluateWith(LimitValue val, LimitPoint x0) {
        NumericValue z = val.getValue();
        z = this.transformValue(z);
        return new LimitValue(z);
    }

    @Override
    protected Expr rebuild(Expr expr) {
        // Numeric input is folded immediately; only symbolic input gets a new node.
        if (expr instanceof NumericValue) {
            return transformValue((NumericValue) expr);
        } else {
            return new Real(expr);
        }
    }

    @Override
    protected Expr rebuildWith(Expr expr) {
        return new Real(expr);
    }
}
