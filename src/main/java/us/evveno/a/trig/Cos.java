/*
 * Evaluates and rewrites cosine through the DelegatingExpr hooks: transformValue computes numbers,
 * rebuild swaps table angles for exact Terms, transformExpr builds −sin of the same argument times
 * a given factor, and evaluateWith handles limits. Real input passes through the angle mode first,
 * but complex input does not.
 */
package us.evveno.a.trig;

import us.evveno.algebra.poly.Term;
import us.evveno.display.ExprInfo;
import us.evveno.expr.node.Marker;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.function.ConstantFunction;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.function.Negation;
import us.evveno.function.Product;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.units.Measure;
import us.evveno.units.Quantity;

/**
 * An expression that represents the cosine function
 * 
 */
public class Cos extends DelegatingExpr implements Marker {
    /**
     * Left null when the argument is a Quantity, so transformValue then skips the angle
     * conversion.
     */
    private Measure angleMode;

    public Cos(Expr arg, Measure angleMode) {
        super("cos", arg);
        if (!(arg instanceof Quantity)) {
            this.angleMode = angleMode;
        }
    }

    public Cos(Expr arg, Measure angleMode, ExprInfo info) {
        super("cos", arg, info);
        if (!(arg instanceof Quantity)) {
            this.angleMode = angleMode;
        }
    }

    @Override
    protected NumericValue transformValue(NumericValue n) {
        if (n instanceof ComplexNumber) {
            double a = NumberConversions.toDouble(((ComplexNumber) n).getReal());
            double b = NumberConversions.toDouble(((ComplexNumber) n).getImaginary());
            // Uses cos(a+bi) = cos a·cosh b − i·sin a·sinh b; for example, 1i gives a real part of
            // cosh 1 ≈ 1.543 and a zero imaginary part.
            return new ComplexNumber(
                    new RealNumber(Math.cos(a) * Math.cosh(b)),
                    new RealNumber(-Math.sin(a) * Math.sinh(b)));
        }
        // Converts into the base angle unit before taking the cosine. The cast assumes any
        // non-complex value here is a RealValue.
        n = (angleMode == null || n instanceof Quantity ? n : angleMode.toBase((RealValue) n));
        return cosReal((RealValue) n);
    }

    /**
     * Static and free of any angle mode, so the input is taken as radians. Magnitudes under 1e-14
     * snap to 0, so Math.cos(Math.PI/2) ≈ 6.1e-17 returns 0.0.
     */
    public static RealValue cosReal(NumericValue n) {
        double z = Math.cos(NumberConversions.toDouble(n));
        return new RealNumber(Math.abs(z) < 1.0e-14 ? 0.0 : z);
    }

    @Override
    protected Expr transformExpr(Expr pn) {
        // A zero factor makes the whole product zero, so no Sin node is built.
        if (NumberConversions.isZero(pn)) {
            return IntValue.ZERO;
        }
        // Built from the stored argument and angle mode, not from pn; the outer Product is skipped
        // when pn is one.
        Negation sn = new Negation(new Sin(argument, angleMode));
        return NumberConversions.isOne(pn) ? sn : new Product(sn, pn);
    }

    @Override
    protected Expr rebuild(Expr pn) {
        // Only numbers, Terms and ConstantFunction values are looked up. A negative index means
        // the angle is not in the table, and a plain Cos node is kept.
        if (pn instanceof NumericValue || pn instanceof Term || pn instanceof ConstantFunction) {
            int index = TrigTable.angleIndex(pn);
            if (index >= 0) {
                return TrigTable.cosineExact(index).simplify();
            }
        }
        return new Cos(pn, angleMode);
    }

    @Override
    protected Expr rebuildWith(Expr pn) {
        return new Cos(pn, angleMode);
    }

    @Override
    protected LimitValue evaluateWith(LimitValue n, LimitPoint dir) {
        // At an infinite point cosine keeps oscillating, so the result is built from its bounds −1
        // and 1.
        return n.isFinite() ? new LimitValue(transformValue(n.getValue()))
                : new LimitValue(IntValue.ONE.negate(), IntValue.ONE);
    }
}
