/*
 * Computes the Euclidean length of a scalar or one-row vector, either as a number (evaluateWith)
 * or as a symbolic expression (toExpression). A scalar or a one-element vector reduces to an
 * absolute value. Longer vectors add up each element's squared magnitude and raise the sum to the
 * power 1/2, or wrap the sum in SqrtFunction when it is not numeric. Differentiation always
 * throws.
 */
package us.evveno.expr.matrix;

import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.Rational;
import us.evveno.a.number.RealValue;
import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.SymbolRef;
import us.evveno.function.Abs;
import us.evveno.function.Product;
import us.evveno.function.SqrtFunction;

/**
 * Calculates L2 (Euclidean) norm of vector.
 * 
 */
public class Norm extends FunctionExpr {

	public Norm(final MatrixExpr p) {
		super("norm", p);
	}

	public Norm(final MatrixExpr p, final ExprInfo info) {
		super("norm", p, info);
	}

	@Override
	protected NumericValue evaluateWith(final Expression p,
			final CalcContext context) throws EvalException {
		// For a scalar the norm is the absolute value of its evaluated content.
		if (p instanceof ScalarExpr) {
			final ScalarExpr s = (ScalarExpr) p;
			return Abs.simplifier.mapTerm(s.getValue2().evaluateRelation(
					context));
		}
		if (p instanceof VectorExpr) {
			final VectorExpr v = (VectorExpr) p;
			final int n = v.columnCount();
			// A one-element vector skips squaring and the root, so [-3] gives 3 directly.
			if (n == 1) {
				final us.evveno.function.Expr e0 = v.elementAt(0);
				return Abs.simplifier
						.mapTerm(e0.evaluateRelation(context));
			}
			NumericValue sum = IntValue.ZERO;
			for (int i = 0; i < n; i++) {
				final us.evveno.function.Expr e = v.elementAt(i);
				NumericValue x = e.evaluateRelation(context);
				// A complex value times its conjugate gives its squared magnitude, for example
				// (3+4i)(3-4i) = 25.
				if (x instanceof ComplexNumber) {
					final ComplexNumber c = (ComplexNumber) x;
					x = c.multiplyComplex(c.negateImaginary());
					sum = sum.add(x);
				} else {
					final NumericValue y = x.multiply(x);
					sum = sum.add(y);
				}
			}
			// The square root is taken as the power 1/2; for [3 4] the sum is 9+16 = 25, which
			// gives 5.
			return half.convert(sum).power(half);
		}
		// Any Expression other than ScalarExpr or VectorExpr is rejected at evaluation.
		throw new EvalException("Expected scalar or vector");

	}

	@Override
	protected us.evveno.function.Expr differentiate(final Expression p,
			final SymbolRef symbol) {
		// Norm has no derivative; this always throws EvalException without a throws clause.
		throw sneakyThrow(new EvalException());
	}

	@Override
	protected us.evveno.function.Expr toExpression(final MatrixExpr p) {
		if (p instanceof Expression) {
			return toExpression((Expression) p);
		}
		// A non-Expression argument, such as EmptyExpr or UnknownExpr, stays as a symbolic norm.
		return new Norm(p);
	}

	protected us.evveno.function.Expr toExpression(final Expression p) {
		if (p instanceof ScalarExpr) {
			final ScalarExpr s = (ScalarExpr) p;
			return new Abs(s.getValue2());
		}
		if (p instanceof VectorExpr) {
			final VectorExpr v = (VectorExpr) p;
			final int n = v.columnCount();
			// Scalar must have length of one
			if (n == 1) {
				return new Abs(v.elementAt(0));
			}
			us.evveno.function.Expr sum = IntValue.ZERO;
			for (int i = 0; i < n; i++) {
				final us.evveno.function.Expr ei = v.elementAt(i);
				us.evveno.function.Expr y = null;
				// Complex and real elements are squared numerically; any other element becomes a
				// simplified Product of itself.
				if (ei instanceof ComplexNumber) {
					final ComplexNumber c = (ComplexNumber) ei;
					y = c.multiplyComplex(c.negateImaginary());
				} else if (ei instanceof RealValue) {
					final RealValue x = (RealValue) ei;
					y = x.multiply(x);
				} else {
					y = new Product(ei, ei).simplify();
				}
				sum = MatrixOps.addScalars(sum, y, null);
			}
			// If every term folded to a number, the sum is a NumericValue and the root is numeric;
			// otherwise the sum stays symbolic under SqrtFunction.
			return (sum instanceof NumericValue) ? half
					.convert((NumericValue) sum).power(half) : new SqrtFunction(
					sum).simplify();
		}
		return new Norm(p);
	}

	@Override
	protected us.evveno.function.Expr rebuild(final MatrixExpr p) {
		return new Norm(p);
	}

	/**
	 * The shared constant 1/2, used as the exponent for the square root.
	 */
	private static Rational half = new Rational(1, 2);

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			final Throwable t) throws T {
		throw (T) t;
	}
}
