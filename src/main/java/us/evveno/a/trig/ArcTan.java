/*
 * Inverse tangent for numbers, its symbolic derivative and limits. Every non-complex input uses
 * Math.atan and returns a radian Quantity converted to the angle mode, so no real value is sent to
 * the complex branch; complex inputs use a logarithm formula with no unit. Limits pass the
 * operand's limit value straight through transformValue.
 */
package us.evveno.a.trig;

import us.evveno.display.ExprInfo;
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
import us.evveno.function.Plus;
import us.evveno.function.PowerNode;
import us.evveno.function.Product;
import us.evveno.function.AdditiveExpr;
import us.evveno.units.AngleMeasure;
import us.evveno.units.Measure;
import us.evveno.units.Quantity;

////////////////////////////////////////////////////////////////////////////////
//
//  Class:        ArcTan
//
//  Description:  Inverse tangent function
//
////////////////////////////////////////////////////////////////////////////////

public class ArcTan extends DelegatingExpr implements Marker {
    /**
     * Null in radian mode. Otherwise a real result, found in radians, is converted to this
     * measure; complex results have no unit.
     */
    private Measure angleMode;

    /**
     * Constructor.
     */
    public ArcTan(Expr argument, Measure angleMode) {
        super("arctan", argument);
        this.angleMode = angleMode;
    }

    /**
     * Constructor.
     */
    public ArcTan(Expr argument, Measure angleMode, ExprInfo exprInfo) {
        super("arctan", argument, exprInfo);
        this.angleMode = angleMode;
    }

    /**
     * Returns the inverse of tangent function for the number with the respect
     * to {@code arctan(-1) = -PI/4; arctan(1) = PI/4}.
     * <p/>
     * Defined for {@code -inf <= x <= +inf}
     */
    @Override
    protected NumericValue transformValue(NumericValue value) {
        double result;
        NumericValue final_result;

        if (value instanceof ComplexNumber) {
            NumericValue j2xVal;
            NumericValue temp1, temp2;

            // (ln(1 - i * x) - ln(1 + i * x)) * i / 2
            j2xVal = value.multiply(ComplexNumber.I);
            // temp1 is ln(1 - ix), with 1 - ix formed as the negation of ix - 1; temp2 is ln(1 +
            // ix).
            temp1 = NaturalLog.logOperation.mapTerm(j2xVal.subtract(IntValue.ONE).negateValue());
            temp2 = NaturalLog.logOperation.mapTerm(j2xVal.add(IntValue.ONE));
            // The difference of the two logarithms is multiplied by i and halved.
            final_result = temp1.subtract(temp2).multiply(ComplexNumber.I).divide(IntValue.TWO);
        }
        else {
            double val;

            val = NumberConversions.toDouble(value);
            // Math.atan gives a value in [-PI/2, PI/2]: 1 gives PI/4 ≈ 0.7854 and -1 gives -PI/4.
            result = Math.atan(val);
            // atan(-0.0) is -0.0; this test turns it, and any angle under 1e-14 in magnitude, into
            // +0.0.
            if (Math.abs(result) < 1e-14) {
                result = 0.0;
            }
            // The angle is built in radians first and then converted; with a null angle mode it
            // stays in radians.
            final_result = new Quantity(result, AngleMeasure.RADIAN)
                    .convertTo(angleMode == null ? AngleMeasure.RADIAN : angleMode);
        }
        return final_result;
        
    }

    /**
     * Returns the expression <tt>(1 / (1 + x^2)) * x'</tt>.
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

            diff = new AdditiveExpr(IntValue.ONE, new Plus(IntValue.ONE, 
                    new PowerNode(this.argument, IntValue.TWO)));
            // A factor of exactly one is dropped instead of being wrapped in a Product.
            expr = NumberConversions.isOne(argument) ? diff : new Product(diff, argument);
        }
        return expr;
    }

    @Override
    protected LimitValue evaluateWith(LimitValue operandLimit, LimitPoint limitPoint) {
        return new LimitValue(transformValue(operandLimit.getValue()));
    }

    @Override
    protected Expr rebuild(Expr argument) {
        // The copy keeps the angle mode but not the ExprInfo.
        return new ArcTan(argument, angleMode);
    }

    @Override
    protected Expr rebuildWith(Expr argument) {
        return new ArcTan(argument, angleMode);
    }

}
