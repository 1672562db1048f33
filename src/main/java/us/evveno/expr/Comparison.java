/*
 * Base class for numeric relations whose subclasses supply only the per-operator tests. Evaluation
 * first computes left minus right and lets evaluateUnary judge that difference. Only when the
 * difference is NaN or a tiny non-zero value does it compare the operands directly through
 * evaluateBinary. normalize simplifies both operands and hands them to combine, which may fold
 * them into a BooleanConstant.
 */
package us.evveno.expr;

import us.evveno.a.number.BooleanConstant;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.display.FractionInfo;
import us.evveno.expr.node.BinaryOperation;
import us.evveno.fraction.MathService;
import us.evveno.function.SubtractNode;

abstract public class Comparison extends BinaryOperation<us.evveno.function.Expr, BooleanConstant> implements Proposition {
	@Override
	public Proposition substitute2(SymbolRef ref, Expr expr) {
		return substituteOperands(ref, expr);
	}

	@Override
	public Expr substitute(SymbolRef ref, Expr expr) {
		return substituteOperands(ref, expr);
	}

	@Override
	public Function evaluate(CalcContext ctx) {
		return evaluateRelation(ctx);
	}

	@Override
	public Expr isNumeric() {
		return normalize();
	}

	public Comparison(us.evveno.function.Expr n1, us.evveno.function.Expr n2) {
		super(n1, n2);
	}

	public Comparison(us.evveno.function.Expr n1, us.evveno.function.Expr n2, FractionInfo fractionInfo) {
		super(n1, n2, fractionInfo);
	}

  @Override
  public ExprType getType() {
    return ExprType.Boolean;
  }

  abstract protected BooleanConstant evaluateUnary(NumericValue diff) throws EvalException;
	@Override
	public BooleanConstant evaluateRelation(CalcContext ctx) {
		try {
			// Null operands are reported as EvalException, not as a NullPointerException from the
			// subtraction.
			if (left == null) {
				throw new EvalException();
			}

			if (right == null) {
				throw new EvalException();
			}

			// The relation is decided from the simplified difference, so for 5 <= 7 evaluateUnary
			// sees -2 and no direct comparison is needed.
			us.evveno.function.Expr diff = new SubtractNode(left, right).simplify();
			NumericValue newValue = diff.evaluateRelation(ctx);
			double diffValue = NumberConversions.toDouble(newValue);
			// A tiny non-zero difference may be rounding noise, so the operands are compared directly
			if (Double.isNaN(diffValue) || (Math.abs(diffValue) < 1e-12 && diffValue != 0.0d)) {
				// This branch runs for NaN or, for example, a difference of 3e-15. An exact 0.0 or
				// a difference of 1e-9 still goes through evaluateUnary.
				NumericValue leftEval = left.evaluateRelation(ctx);
				if (!(left instanceof NumericValue)) {
					// Operands that are not already numeric constants are reduced to
					// MathService.LOW_PRECISION before the direct comparison.
					leftEval = NumberConversions.withPrecision(leftEval, MathService.LOW_PRECISION);
				}

				NumericValue rightEval = right.evaluateRelation(ctx);
				if (!(right instanceof NumericValue)) {
					rightEval = NumberConversions.withPrecision(rightEval, MathService.LOW_PRECISION);
				}
				NumericValue leftResult = rightEval.convert(leftEval);
				NumericValue rightResult = rightEval;
				return evaluateBinary(leftResult, rightResult);
			} else {
				return evaluateUnary(newValue);
			}
		} catch (EvalException e) {
			// EvalException is checked but this override declares none, so it is rethrown
			// unchecked and callers still receive the original exception object.
			throw sneakyThrow(e);
		}
	}

	abstract protected BooleanConstant evaluateBinary(NumericValue n1, NumericValue n2) throws EvalException;

	@Override
	public Proposition normalize() {
		try {
			if (left == null) {
				throw new EvalException();
			}

			if (right == null) {
				throw new EvalException();
			}

			// Each subclass decides in combine whether the simplified operands fold to a constant
			// or stay as a new relation node.
			return combine(left.simplify(), right.simplify());
		} catch (EvalException e) {
			throw sneakyThrow(e);
		}
	}

	abstract protected Proposition combine(us.evveno.function.Expr n2, us.evveno.function.Expr n3) throws EvalException;

	public Comparison substituteOperands(SymbolRef ref, Expr expr) {
		us.evveno.function.Expr left = this.left.substitute2(ref, expr);
		us.evveno.function.Expr right = this.right.substitute2(ref, expr);
		// The same instance is kept when substitution changed neither operand; otherwise
		// withOperands builds a node of the same operator.
		return left == this.left && right == this.right ? this : withOperands(left, right);
	}

	abstract protected Comparison withOperands(us.evveno.function.Expr n1, us.evveno.function.Expr n2);

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
