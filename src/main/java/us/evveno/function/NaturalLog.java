/*
 * Computes the natural logarithm, extending it to negative and complex inputs, and turns ln
 * equations into relations on the argument. logOperation works on doubles and snaps any result
 * within 1e-14 of zero to exactly 0. Limits at zero get their own handling, and rebuild always
 * wraps the argument instead of folding numbers.
 */
package us.evveno.function;

import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.algebra.exprs.EmptySet;
import us.evveno.display.ExprInfo;
import us.evveno.expr.EqualsRelation;
import us.evveno.expr.RelationFactory;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

/**
 * Represents the natural logarithm function.
 *
 */
public class NaturalLog extends DelegatingExpr implements RelationFactory {

    public static final TermMapper logOperation = new TermMapper() {
        public NumericValue mapTerm(NumericValue value) {
            if (value instanceof ComplexNumber) {
                double re = NumberConversions.toDouble(((ComplexNumber) value).getReal());
                double im = NumberConversions.toDouble(((ComplexNumber) value).getImaginary());
                // For re + i·im the result is ln of the magnitude plus i·atan2(im, re); for -1 +
                // 0i that gives 0 + πi.
                double magnitude = Math.hypot(re, im);
                double theta = Math.atan2(im, re);
                double logMagnitude = Math.log(magnitude);
                re = Math.abs(logMagnitude) < 1e-14 ? 0 : logMagnitude;
                return new ComplexNumber(new RealNumber(re), new RealNumber(theta));
            } else {
                double valueDouble = NumberConversions.toDouble(value);
                if (valueDouble < 0) {
                    // A negative real x gives ln|x| + πi, using the shared pi value, so -1 gives 0
                    // + πi.
                    valueDouble = -valueDouble;
                    double logValue = Math.log(valueDouble);
                    valueDouble = Math.abs(logValue) < 1e-14 ? 0 : logValue;
                    return new ComplexNumber(new RealNumber(valueDouble), PiConstant.piValue);
                } else {
                    double logValue;
                    // near 1, log1p(x - 1) is more precise than log(x)
                    if (Math.abs(valueDouble - 1) < 1e-2) {
                        // Only inputs within 0.01 of one take this path, and the offset from one
                        // is taken on the NumericValue itself before conversion to double.
                        logValue = Math.log1p(NumberConversions.toDouble(value.subtract(IntValue.ONE)));
                    } else {
                        // For zero, Math.log returns negative infinity, which is not near zero and
                        // so is passed on to RealNumber as it is.
                        logValue = Math.log(valueDouble);
                    }
                    valueDouble = Math.abs(logValue) < 1e-14 ? 0 : logValue;
                    return new RealNumber(valueDouble);
                }
            }
        }
    };

    public NaturalLog(Expr arg) {
        super("ln", arg);
    }

    public NaturalLog(Expr arg, ExprInfo exprInfo) {
        super("ln", arg, exprInfo);
    }

    @Override
    protected NumericValue transformValue(NumericValue value) {
        return logOperation.mapTerm(value);
    }

    @Override
    protected Expr transformExpr(Expr expr) {
        // A zero expression short-circuits to zero; otherwise an AdditiveExpr is built from the
        // expression and this node's argument.
        if (NumberConversions.isZero(expr))
            return IntValue.ZERO;
        return new AdditiveExpr(expr, argument);
    }

    @Override
    protected LimitValue evaluateWith(LimitValue limit, LimitPoint limitPoint) {
        // At a limit value of zero, the right side gives negative infinity and the left side,
        // where the argument is negative, is reported undefined; any other value maps through
        // logOperation.
        return NumberConversions.isZero(limit.getValue()) ?
            (limitPoint.isRight() ? LimitValue.NEGATIVE_INFINITY : LimitValue.UNDEFINED)
            : new LimitValue(logOperation.mapTerm(limit.getValue()));
    }

    @Override
	protected Expr rebuild(Expr arg) {
        return new NaturalLog(arg);
	}

	@Override
	protected Expr rebuildWith(Expr delegate) {
		return new NaturalLog(delegate);
	}

    @Override
    public EqualsRelation createRelation(Expr exp) {
        // Solving ln(argument) = exp: a numeric exp equal to one pairs the argument with the
        // EulerFunction instance, and any other exp pairs it with an ExponentialFunction of exp.
        if (exp instanceof NumericValue && NumberConversions.isOne(exp))
            return new EqualsRelation(argument, EulerFunction.INSTANCE);
        return new EqualsRelation(argument, new ExponentialFunction(exp));
    }

    @Override
    public EqualsRelation defaultRelation() {
        // The default relation pairs the argument with the empty set.
        return new EqualsRelation(argument, EmptySet.INSTANCE);
    }

}
