/*
 * Inverse cosecant for numbers, its symbolic derivative and limits. Reals with |x| >= 1 use
 * asin(1/x) and return a radian Quantity converted to the angle mode; reals strictly between -1
 * and 1, and complex inputs, go through a complex logarithm formula with no unit. Limits at an
 * infinite operand become signed zeros, and finite ones reuse transformValue.
 */
package us.evveno.a.trig;

import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.expr.node.Marker;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.function.NaturalLog;
import us.evveno.function.Negation;
import us.evveno.function.PowerNode;
import us.evveno.function.Product;
import us.evveno.function.AdditiveExpr;
import us.evveno.function.SqrtFunction;
import us.evveno.function.SubtractNode;
import us.evveno.units.AngleMeasure;
import us.evveno.units.Measure;
import us.evveno.units.Quantity;

////////////////////////////////////////////////////////////////////////////////
//
//  Class:        ArcCsc
//
//  Description:  Inverse cosecant function
//
////////////////////////////////////////////////////////////////////////////////

public class ArcCsc extends DelegatingExpr implements Marker {
    /**
     * Null in radian mode. Otherwise a real result, found in radians, is converted to this
     * measure; complex results have no unit.
     */
    private Measure angleMode;

    /**
     * Constructor.
     */
    public ArcCsc(Expr argument, Measure angleMode) {
        super("arccsc", argument);
        this.angleMode = angleMode;
    }

    /**
     * Constructor.
     */
    public ArcCsc(Expr argument, Measure angleMode, ExprInfo exprInfo) {
        super("arccsc", argument, exprInfo);
        this.angleMode = angleMode;
    }

    /**
     * Returns the inverse of cosecant function for the number with the respect
     * to {@code arccsc(-1) = -PI/2; arccsc(1) = PI/2}.
     * <p/>
     * The definition is derived from the relationship: {@code arccsc(x) = arcsin(1/x)}.
     * <p/>
     * Defined for {@code -inf <= x <= +inf}
     */
    @Override
    protected NumericValue transformValue(NumericValue value) {
        double result;
        NumericValue final_result;

        if (value instanceof ComplexNumber) {
            NumericValue temp1, temp2, temp3, temp4, temp5;

            // -i * ln(i/x + sqrt(1 - 1/x^2))
            temp1 = ComplexNumber.ONE.divide(value);
            // temp2 is 1 - 1/x^2, formed as the negation of (1/x)^2 - 1.
            temp2 = temp1.multiply(temp1).subtract(IntValue.ONE).negateValue();
            // The root is evaluated at once from a PowerNode with exponent 0.5 and a null context.
            temp3 = new PowerNode(temp2, new RealNumber(0.5)).evaluateRelation((CalcContext) null);
            temp4 = ComplexNumber.I.multiplyComplex(temp1);
            // temp4 becomes i/x plus that root, the argument of the logarithm.
            temp4 = temp4.add(temp3);
            temp5 = NaturalLog.logOperation.mapTerm(temp4);
            // Multiplying by i and negating applies the -i factor.
            final_result = ComplexNumber.I.multiplyComplex(temp5).negate();
        }
        else {
            double val;

            val = NumberConversions.toDouble(value);
            // The negated open interval sends |x| >= 1, including exactly 1 and -1, to the real
            // path, and every x with -1 < x < 1, zero included, to the complex branch.
            if (!(val < 1 && val > -1)) {
                // asin(1/x) lies in [-PI/2, PI/2]: x = 2 gives PI/6 ≈ 0.5236 and x = -1 gives
                // -PI/2.
                result = Math.asin(1 / val);

                // Large |x| make 1/x small; with x = 1e15 the angle 1e-15 is stored as exact 0.0,
                // and x = ±Infinity gives ±0.0, which also becomes 0.0.
                if (Math.abs(result) < 1e-14) {
                    result = 0.0;
                }
                final_result = new Quantity(result, AngleMeasure.RADIAN)
                        .convertTo(angleMode == null ? AngleMeasure.RADIAN : angleMode);
            }
            else {
                ComplexNumber complex;

                // The value is rewrapped as x + 0i, so the recursive call takes the complex branch
                // and stops there; the cast needs a RealValue.
                complex = new ComplexNumber((RealValue) value, IntValue.ZERO);
                final_result = transformValue(complex);
            }
        }

        return final_result;
    }

    /**
     * Returns the expression <tt>-(1 / (x^2 * sqrt(1 - 1 / x^2))) * x'</tt>.
     */
    @Override
    protected Expr transformExpr(Expr argument) {
        Expr expr;

        if (NumberConversions.isZero(argument)) {
            expr = IntValue.ZERO;
        }
        else {
            Expr diff;
            PowerNode argSqr;

            // The squared operand is built once and used both as the x^2 factor and inside the
            // 1/x^2 term.
            argSqr = new PowerNode(this.argument, IntValue.TWO);
            diff = new AdditiveExpr(IntValue.ONE, new Product(argSqr,
                    new SqrtFunction(new SubtractNode(IntValue.ONE,
                            new AdditiveExpr(IntValue.ONE, argSqr)))));
            diff = new Negation(diff);
            // The parameter is the inner derivative; a factor of exactly one is dropped instead of
            // being wrapped in a Product.
            expr = NumberConversions.isOne(argument) ? diff : new Product(diff, argument);
        }

        return expr;
    }

    @Override
    protected LimitValue evaluateWith(LimitValue operandLimit, LimitPoint limitPoint) {
        LimitValue limitValue;

        if (operandLimit.isInfinite()) {
            // An infinite operand maps to a zero of the same sign: negative infinity to negative
            // zero, positive infinity to positive zero.
            limitValue = operandLimit.getSignum() < 0 ? LimitValue.NEGATIVE_ZERO : LimitValue.POSITIVE_ZERO;
        }
        else {
            limitValue = new LimitValue(transformValue(operandLimit.getValue()));
        }
        return limitValue;
    }

    @Override
    protected Expr rebuild(Expr argument) {
        // The copy keeps the angle mode but not the ExprInfo.
        return new ArcCsc(argument, angleMode);
    }

    @Override
    protected Expr rebuildWith(Expr argument) {
        return new ArcCsc(argument, angleMode);
    }

}
