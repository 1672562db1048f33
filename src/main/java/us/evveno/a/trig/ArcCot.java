/*
 * Inverse cotangent for numbers, its symbolic derivative and limits. A real x is evaluated as
 * atan(1/x), with negative angles moved up by PI, and returned as a radian Quantity converted to
 * the angle mode; complex inputs use a logarithm formula and carry no unit. Limits at an infinite
 * operand are fixed by its sign, and finite ones go through transformValue.
 */
package us.evveno.a.trig;

import us.evveno.display.ExprInfo;
import us.evveno.algebra.poly.TermBuilder;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.expr.node.Marker;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.function.NaturalLog;
import us.evveno.function.Negation;
import us.evveno.function.PiConstant;
import us.evveno.function.Plus;
import us.evveno.function.PowerNode;
import us.evveno.function.Product;
import us.evveno.function.AdditiveExpr;
import us.evveno.units.AngleMeasure;
import us.evveno.units.Measure;
import us.evveno.units.Quantity;

////////////////////////////////////////////////////////////////////////////////
//
//  Class:        ArcCot
//
//  Description:  Inverse cotangent function
//
////////////////////////////////////////////////////////////////////////////////

public class ArcCot extends DelegatingExpr implements Marker {
    /**
     * Null in radian mode. Otherwise a real result, found in radians, is converted to this
     * measure; complex results have no unit.
     */
    private Measure angleMode;

    /**
     * Constructor.
     */
    public ArcCot(Expr argument, Measure angleMode) {
        super("arccot", argument);
        this.angleMode = angleMode;
    }

    /**
     * Constructor.
     */
    public ArcCot(Expr argument, Measure angleMode, ExprInfo exprInfo) {
        super("arccot", argument, exprInfo);
        this.angleMode = angleMode;
    }

    /**
     * Returns the inverse of cotangent function for the number with the respect
     * to {@code arccot(-1) = 3*PI/4}.
     * <p/>
     * Defined for {@code -inf <= x <= +inf}
     */
    @Override
    protected NumericValue transformValue(NumericValue value) {
        double atanVal;
        double result;
        NumericValue final_result;

        if (value instanceof ComplexNumber) {
            NumericValue i2xVal;
            NumericValue temp1, temp2;

            // (ln(1 - i/x) - ln(1 + i/x)) * i / 2
            i2xVal = ComplexNumber.ONE.divide(value).multiply(ComplexNumber.I);
            // temp1 is ln(1 - i/x), with 1 - i/x formed as the negation of i/x - 1; temp2 is ln(1
            // + i/x).
            temp1 = NaturalLog.logOperation.mapTerm(i2xVal.subtract(IntValue.ONE).negateValue());
            temp2 = NaturalLog.logOperation.mapTerm(i2xVal.add(IntValue.ONE));
            // The difference of the two logarithms is multiplied by i and halved.
            final_result = temp1.subtract(temp2).multiply(ComplexNumber.I).divide(IntValue.TWO);
        }
        else {
            // The division is done in double, so x = 0 gives +Infinity and an angle of PI/2, while
            // x = -Infinity gives -0.0.
            atanVal = Math.atan(1 / NumberConversions.toDouble(value));
            // Negative angles gain PI, so x = -1 gives -PI/4 + PI = 3PI/4 ≈ 2.356. Double.compare
            // counts -0.0 as below zero, so x = -Infinity gives PI.
            if (Double.compare(atanVal, 0) < 0) {
                result = Math.PI + atanVal;
            }
            else if (Math.abs(atanVal) < 1e-14) {
                result = 0.0;
            }
            else {
                result = atanVal;
            }
            // Real results carry the angle mode's unit. Complex results have none.
            final_result = new Quantity(result, AngleMeasure.RADIAN)
                    .convertTo(angleMode == null ? AngleMeasure.RADIAN : angleMode);
        }

        return final_result;
    }

    /**
     * Returns the expression <tt>-(1 / (1 + x^2)) * x'</tt>.
     */
    @Override
    protected Expr transformExpr(Expr argument) {
        Expr expr;

        // The parameter is the inner derivative, not the operand held in this.argument; when it is
        // zero the whole derivative is zero.
        if (NumberConversions.isZero(argument)) {
            expr = IntValue.ZERO;
        }
        else {
            Expr diff;

            diff = new Negation(new AdditiveExpr(IntValue.ONE, new Plus(IntValue.ONE, 
                    new PowerNode(this.argument, IntValue.TWO))));
            // A factor of exactly one is dropped instead of being wrapped in a Product.
            expr = NumberConversions.isOne(argument) ? diff : new Product(diff, argument);
        }
        return expr;
    }

    @Override
    protected LimitValue evaluateWith(LimitValue operandLimit, LimitPoint limitPoint) {
        LimitValue limitValue;

        // An infinite operand has no finite value for transformValue, so the limit follows its
        // sign: negative infinity gives PI and positive infinity gives positive zero. These
        // results do not pass through the angle-mode conversion.
        if (operandLimit.isInfinite()) {
            limitValue = operandLimit.getSignum() < 0
                    ? new LimitValue(TermBuilder.fromRational(PiConstant.instance)) : LimitValue.POSITIVE_ZERO;
        }
        else {
            limitValue = new LimitValue(transformValue(operandLimit.getValue()));
        }
        return limitValue;
    }

    @Override
    protected Expr rebuild(Expr argument) {
        // The copy keeps the angle mode but not the ExprInfo.
        return new ArcCot(argument, angleMode);
    }

    @Override
    protected Expr rebuildWith(Expr argument) {
        return new ArcCot(argument, angleMode);
    }

}
