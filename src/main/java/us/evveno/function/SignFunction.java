/*
 * Computes the sign of a value: -1, 0 or 1 for reals, optionally NaN for zero, and the
 * unit-magnitude value in the same direction for complex numbers. For numeric limits, the result
 * is decided by AdditiveExpr.resolveOrder on the argument. When that returns zero, the result
 * depends on whether the argument's derivative simplifies to a number.
 */
package us.evveno.function;

import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.PolarComplex;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.display.ExprInfo;

public class SignFunction extends DelegatingExpr {

	/**
	 * When set, a real zero yields NaN instead of 0, and rebuilt nodes carry the flag over.
	 */
	private boolean zeroIsNaN;

	public SignFunction(Expr argument, boolean zeroIsNaN) {
		super("sgn", argument);
		this.zeroIsNaN = zeroIsNaN;
	}

	public SignFunction(Expr argument, boolean zeroIsNaN, ExprInfo info) {
		super("sgn", argument, info);
		this.zeroIsNaN = zeroIsNaN;
	}

	@Override
	protected NumericValue transformValue(NumericValue v) {
		if (v instanceof ComplexNumber) {
			ComplexNumber z = (ComplexNumber) v;
			// A PolarComplex keeps its getAngle() value and gets ONE in place of its first
			// component.
			if (v instanceof PolarComplex) {
				return new PolarComplex(IntValue.ONE, ((PolarComplex) v).getAngle());
			}
			// A purely real value reduces to the real sign. A purely imaginary one keeps a zero
			// real part and takes the sign of its imaginary part, so -3i gives -i.
			RealValue a = z.getReal();
			RealValue b = z.getImaginary();
			if (NumberConversions.isZero(b)) {
				return transformValue(a);
			} else if (NumberConversions.isZero(a)) {
				return new ComplexNumber(IntValue.ZERO, (RealValue) transformValue(b));
			} else {
				// z / |z|
				double x = NumberConversions.toDouble(a);
				double y = NumberConversions.toDouble(b);
				// The division is done in double precision, so 3+4i gives 0.6+0.8i as RealNumber
				// parts even when the inputs are exact.
				double m = NumberConversions.toDouble(Abs.magnitude(z));
				return new ComplexNumber(new RealNumber(x / m), new RealNumber(y / m));
			}
		} else {
			int s = ((RealValue) v).sign();
			return zeroIsNaN && s == 0 ? new RealNumber(Double.NaN) : new IntValue(s);
		}
	}

	@Override
	protected Expr transformExpr(Expr v) {
		return NumberConversions.isZero(v) ? IntValue.ZERO : IntValue.ZERO;
	}

	@Override
	protected LimitValue evaluateWith(LimitValue v, LimitPoint x0) {
		NumericValue y = v.getValue();
		if (v.isNumeric()) {
			// Only the sign of the returned int matters: positive gives 1 and negative gives -1.
			// Zero gives 0 if the derivative simplifies to a number and UNDEFINED otherwise.
			int r = AdditiveExpr.resolveOrder(x0, argument);
			if (r > 0) {
				return new LimitValue(IntValue.ONE);
			} else if (r < 0) {
				return new LimitValue(IntValue.ONE.negateInt());
			} else if (r == 0) {
				Expr dx = argument.differentiate(x0.getVariable()).simplify();
				return dx instanceof NumericValue ? LimitValue.ZERO : LimitValue.UNDEFINED;
			}
		}
		return new LimitValue(transformValue(y));
	}

	@Override
	protected Expr rebuild(Expr x) {
		return x instanceof NumericValue ? transformValue((NumericValue) x) : new SignFunction(x, zeroIsNaN);
	}

	@Override
	protected Expr rebuildWith(Expr x) {
		return new SignFunction(x, zeroIsNaN);
	}
}
