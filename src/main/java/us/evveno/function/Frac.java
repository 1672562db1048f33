/*
 * Computes the signed fractional part, keeping the argument's sign, so frac(2.75) is 0.75 and
 * frac(-2.75) is -0.75. transformValue dispatches on the numeric kind, and rebuild folds numeric
 * arguments through it. evaluateWith adds the one-sided limits at integers, where the value jumps.
 * Derivatives are accepted only when the inner expression is zero.
 */
package us.evveno.function;

import java.math.BigDecimal;
import java.math.BigInteger;

import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.DecimalValue;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.a.number.Rational;
import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

/**
 * Represents the frac() function.
 * <pre>
 *     frac(x) := x - floor(x)  if x >= 0
 *                x - ceil(x)   if x < 0
 * </pre>
 *
 */
public class Frac extends DelegatingExpr {

    public Frac(Expr arg) {
        super("frac", arg);
    }

    public Frac(Expr arg, ExprInfo exprInfo) {
        super("frac", arg, exprInfo);
    }

    @Override
    protected NumericValue transformValue(NumericValue value) throws EvalException {
        NumericValue result;
        // Real and imaginary parts are reduced separately; when the imaginary part's fractional
        // part is zero, the result collapses to the real part alone, e.g. 2.5 + 3i gives 0.5. Both
        // parts must come back as RealValue for the casts.
        if (value instanceof ComplexNumber) {
            RealValue real2 = (RealValue) transformValue(((ComplexNumber) value).getReal());
            result = real2;
            RealValue imaginary2 = (RealValue) transformValue(((ComplexNumber) value).getImaginary());
            if (!NumberConversions.isZero(imaginary2))
                result = new ComplexNumber(real2, imaginary2);
        } else if (value instanceof RealNumber) {
            double valueDouble = ((RealNumber) value).doubleValue();
            // NaN and infinite values have no fractional part and are rejected before the floor or
            // ceil step.
            if (Double.isNaN(valueDouble) || Double.isInfinite(valueDouble))
                throw new EvalException("Cannot compute");
            // For 2.75 this is 2.75 - 2 = 0.75; for -2.75 it is -2.75 - (-2) = -0.75. Zero takes
            // the ceil branch and gives 0.
            double floor = valueDouble > 0 ? valueDouble - Math.floor(valueDouble) : valueDouble - Math.ceil(valueDouble);
            result = new RealNumber(floor);
        } else if (value instanceof DecimalValue) {
            // BigDecimal.remainder keeps the dividend's sign, matching the real branch: -2.75
            // gives -0.75.
            BigDecimal fraction = ((DecimalValue)value).getDecimal().remainder(BigDecimal.ONE);
            result = new DecimalValue(fraction);
        } else if (value instanceof Rational) {
            Rational rational = (Rational) value;
            BigInteger numerator = rational.getNumerator();
            BigInteger denominator = rational.getDenominator();
            if (denominator.signum() == 0)
                throw new EvalException("Cannot compute");
            if (numerator.signum() == 0)
                return IntValue.ZERO;
            else if (numerator.abs().compareTo(denominator.abs()) >= 0) {
                // The denominator is made positive first so that remainder, which takes the
                // numerator's sign, leaves the sign of the whole fraction: 7/-2 becomes -7/2,
                // remainder -1, result -1/2.
                if (denominator.signum() < 0) {
                    numerator = numerator.negate();
                    denominator = denominator.negate();
                }
                BigInteger q = numerator.remainder(denominator);
                // A zero remainder means the fraction was whole, as for 6/3. A proper fraction,
                // with numerator smaller in magnitude than denominator, is already its own
                // fractional part. All Rational branches return directly rather than through
                // result.
                return q.signum() == 0 ? IntValue.ZERO : new Rational(new IntValue(q), new IntValue(denominator));
            } else
                return rational;
        } else if (value instanceof IntValue)
            return IntValue.ZERO;
        else
            throw new EvalException("Cannot compute");
        return result;
    }

    @Override
    protected Expr transformExpr(Expr expr) throws EvalException {
        if (NumberConversions.isZero(expr))
            return IntValue.ZERO;
        else
            throw new EvalException("Cannot derive");
    }

    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint limitPoint) throws EvalException {
        NumericValue value = limit.getValue();
        // Near a positive integer from the left, e.g. 2.99 toward 3, the fractional part tends to
        // 1; near a negative integer from the right it tends to -1. Every other case, zero
        // included, uses the value at the point, which is 0 for an integer.
        if (NumberConversions.isInteger(value)) {
            if (value.sign() > 0) {
                if (!limitPoint.isRight())
                    return new LimitValue(IntValue.ONE);
            } else if (value.sign() < 0) {
                if (limitPoint.isRight())
                    return new LimitValue(IntValue.ONE.negate());
            }
        }
        return new LimitValue(transformValue(value));
    }


    @Override
    protected Expr rebuild(Expr arg) throws EvalException {
        if (arg instanceof NumericValue)
            return transformValue((NumericValue) arg);
        return new Frac(arg);
    }

    @Override
    protected Expr rebuildWith(Expr delegate) {
        return new Frac(delegate);
    }

}
