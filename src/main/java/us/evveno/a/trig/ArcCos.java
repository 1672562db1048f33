/*
 * Inverse cosine for numbers, its symbolic derivative and limits. Reals in [-1, 1] use Math.acos
 * and become a radian Quantity converted to the angle mode; complex inputs, and reals outside that
 * range rewrapped as x + 0i, go through a complex logarithm formula and keep no unit.
 * transformExpr builds the derivative from the operand in this.argument and the inner-derivative
 * factor passed in. The rebuild methods copy the angle mode into new instances.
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
//  Class:        ArcCos
//
//  Description:  Inverse cosine function
//
////////////////////////////////////////////////////////////////////////////////

public class ArcCos extends DelegatingExpr implements Marker {
    /**
     * Null in radian mode. Otherwise a real result, found in radians, is converted to this
     * measure; complex results have no unit.
     */
    private Measure angleMode;

    /**
     * Constructor.
     */
    public ArcCos(Expr argument, Measure angleMode) {
        super("arccos", argument);
        this.angleMode = angleMode;
    }

    /**
     * Constructor.
     */
    public ArcCos(Expr argument, Measure angleMode, ExprInfo exprInfo) {
        super("arccos", argument, exprInfo);
        this.angleMode = angleMode;
    }

    /**
     * Returns the inverse of cosine function for the number with the respect
     * to {@code arccos(-1) = PI}.
     * <p/>
     * Defined for {@code -inf <= x <= +inf}
     */
    @Override
    protected NumericValue transformValue(NumericValue value) {
        double val;
        double result;
        NumericValue final_result;

        if (value instanceof ComplexNumber) {
            NumericValue temp1, temp2, temp3, temp4, temp5, temp6;

            // -i * ln(x + i * sqrt(1 - x^2))
            temp1 = value;
            // temp2 to temp4 form 1 - x^2 as the negation of x^2 - 1.
            temp2 = temp1.multiply(temp1);
            temp3 = temp2.subtract(IntValue.ONE);
            temp4 = temp3.negateValue();
            // The square root comes from evaluating a PowerNode with exponent 0.5 against a null
            // context, which yields a numeric value rather than a node.
            temp5 = new PowerNode(temp4, new RealNumber(0.5)).evaluateRelation((CalcContext) null);
            temp6 = temp1.add(ComplexNumber.I.multiplyComplex(temp5));
            final_result = NaturalLog.logOperation.mapTerm(temp6);
            // Multiplying by i and negating applies the -i factor to the logarithm.
            final_result = ComplexNumber.I.multiplyComplex(final_result).negate();
        }
        else {
            val = NumberConversions.toDouble(value);
            // Reals outside [-1, 1] have no real arccosine, so 2, for example, is rewrapped as 2 +
            // 0i; the recursive call then takes the complex branch, so the recursion is one level
            // deep. The cast needs the value to be a RealValue.
            if (val > +1 || val < -1) {
                ComplexNumber complex;

                complex = new ComplexNumber((RealValue) value, IntValue.ZERO);
                final_result = transformValue(complex);
            }
            else {
                // Math.acos returns a value in [0, PI]: -1 gives PI, 0 gives PI/2 and 1 gives 0.
                result = Math.acos(val);
                if (Math.abs(result) < 1e-14) {
                    result = 0.0;
                }
                // Real results carry the angle mode's unit. Complex results are returned without a
                // unit.
                final_result = new Quantity(result, AngleMeasure.RADIAN)
                        .convertTo(angleMode == null ? AngleMeasure.RADIAN : angleMode);
            }
        }

        return final_result;
    }

    /**
     * Returns the expression <tt>-(1 / sqrt(1 - x^2)) * x'</tt>.
     */
    @Override
    protected Expr transformExpr(Expr argument) {
        Expr expr;

        // The parameter is the inner derivative, not the operand; when it is zero the whole
        // derivative is zero and no tree is built.
        if (NumberConversions.isZero(argument)) {
            expr = IntValue.ZERO;
        }
        else {
            Expr diff;

            diff = new Negation(new AdditiveExpr(IntValue.ONE, new SqrtFunction(
                    new SubtractNode(IntValue.ONE,
                            new PowerNode(this.argument, IntValue.TWO)))));
            // A factor of exactly one is left out, so no Product node wraps the term.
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
        // The new instance keeps the angle mode but not the ExprInfo.
        return new ArcCos(argument, angleMode);
    }

    @Override
    protected Expr rebuildWith(Expr argument) {
        return new ArcCos(argument, angleMode);
    }
}
