/*
 * Builds the imaginary-part node "Im". A numeric operand folds to its imaginary component, a
 * symbolic operand stays wrapped, and limit evaluation takes the imaginary part of the limit's
 * value.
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

public class Imaginary extends DelegatingExpr {

    public Imaginary(Expr d) {
        super("Im", d);
    }

    public Imaginary(Expr d, ExprInfo info) {
        super("Im", d, info);
    }

    @Override
    protected NumericValue transformValue(NumericValue x) {
        // A value that is not a `ComplexNumber` has no imaginary component, so Im(5) gives integer
        // zero, while Im(3+2i) gives 2.
        return x instanceof ComplexNumber ? ((ComplexNumber) x).getImaginary() : IntValue.ZERO;
    }

    @Override
    protected Expr transformExpr(Expr d1) {
        Expr val;
        // Zero is short-circuited first; a nonzero real would reach `transformValue` and also give
        // zero, but zero itself never does.
        if (NumberConversions.isZero(d1)) {
            val = IntValue.ZERO;
        } else if (d1 instanceof NumericValue) {
            val = transformValue((NumericValue) d1);
        } else {
            val = new Imaginary(d1);
        }
        return val;
    }

    @Override
    protected LimitValue evaluateWith(LimitValue val, LimitPoint x0) {
        NumericValue number = val.getValue();
        NumericValue arc = this.transformValue(number);
        return new LimitValue(arc);
    }

    @Override
    protected Expr rebuild(Expr expr) {
        // Folding numeric input here means rebuilding from a constant never leaves an Im node
        // around a number.
        if (expr instanceof NumericValue) {
            return transformValue((NumericValue) expr);
        } else {
            return new Imaginary(expr);
        }
    }

    @Override
    protected Expr rebuildWith(Expr expr) {
        return new Imaginary(expr);
    }
}
