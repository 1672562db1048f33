/*
 * Represents e raised to an operand. Numeric evaluation and limits go through EXP_OPERATION, which
 * handles real and complex values in double precision. simplify folds e^0 and e^1 and hands
 * constant results to Polynomials.toFactor. As a RelationFactory it turns e^u = rhs into u =
 * ln(rhs).
 */
package us.evveno.function;

import us.evveno.display.BracketInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EqualsRelation;
import us.evveno.expr.Function;
import us.evveno.expr.RelationFactory;
import us.evveno.algebra.exprs.EmptySet;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.algebra.poly.Polynomials;

public class ExponentialFunction extends UnaryFunction implements RelationFactory {
	public static final TermMapper EXP_OPERATION = new TermMapper() {
		@Override
		public NumericValue mapTerm(NumericValue value) {
			// Complex input uses e^(a+bi) = e^a·(cos b + i·sin b). For example, a = 0 and b = π
			// give about -1 with a tiny imaginary part, and dropNegligible is then applied to that
			// result.
			if (value instanceof ComplexNumber) {
				ComplexNumber cvalue = (ComplexNumber) value;
				double ra = NumberConversions.toDouble(cvalue.getReal());
				double rb = NumberConversions.toDouble(cvalue.getImaginary());
				double ex = Math.exp(ra);
				double cos = Math.cos(rb);
				double sin = Math.sin(rb);
				if (Double.isInfinite(ex) && !Double.isInfinite(ra)) {
					throw new ArithmeticException("Overflow");
				}
				return new ComplexNumber(new RealNumber(cos*ex), new RealNumber(sin*ex)).dropNegligible();
			} else {
				double a = NumberConversions.toDouble(value);
				double result = Math.exp(a);
				// Infinity from a finite exponent, such as exp(710), is reported as overflow. An
				// infinite exponent passes through, so exp(-∞) gives 0.
				if ((Double.isInfinite(result) && !Double.isInfinite(a))) {
					throw new ArithmeticException("Overflow");
				}
				return new RealNumber(result);
			}
		}
	};

	@Override
	public Function evaluate(CalcContext context) {
		return evaluateRelation(context);
	}

	@Override
	public us.evveno.expr.Expr isNumeric() {
		return simplify();
	}

	public ExponentialFunction(Expr operand) {
		super(operand);
	}

	public ExponentialFunction(Expr operand, BracketInfo source) {
		super(operand, source);
	}

	@Override
	public NumericValue evaluateRelation(CalcContext context) {
		return EXP_OPERATION.create(operand, context);
	}

	@Override
	protected Expr rebuild(Expr operand) {
		// Zero gives zero, one returns this node unchanged, and anything else is multiplied by
		// this node.
		if (NumberConversions.isZero(operand)) {
			return IntValue.ZERO;
		} else if (NumberConversions.isOne(operand)) {
			return this;
		} else {
			return new Product(this, operand);
		}
	}

	@Override
	protected LimitValue evaluateWith(LimitValue value, LimitPoint point) {
		return new LimitValue(EXP_OPERATION.mapTerm(value.getValue()));
	}

	@Override
	public Expr simplify() {
		Expr result = this;
		Expr operand2 = operand.simplify();
		if (operand2 instanceof NumericValue) {
			// e^0 becomes 1 and e^1 becomes the shared e constant.
			if (NumberConversions.isZero(operand2)) {
				return IntValue.ONE;
			} else if (NumberConversions.isOne(operand2)) {
				return EulerFunction.INSTANCE;
			}
		}
		// A new node is built only when simplifying changed the operand's identity; otherwise this
		// same object is returned.
		if (operand2 != operand) {
			result = new ExponentialFunction(operand2);
		}
		if (Polynomials.isConstant(result)) {
			result = Polynomials.toFactor(result);
		}
		return result;
	}

	@Override
	protected Expr wrapNew(Expr child) {
		return new ExponentialFunction(child);
	}

	@Override
	public int getSeries() {
		// Operands with a series below 180 are bracketed when printed, so a constant operand, with
		// series 200, prints as e^e without brackets.
		return 180;
	}

	@Override
	public String getName() {
		return "e^";
	}

	@Override
	public boolean isPrefix() {
		return true;
	}

	@Override
	public String format3(boolean unicode) {
		String operand = this.operand.format3(unicode);
		return "e^" +
			(this.operand.getSeries() < 180 ? "(" + operand + ")" : operand);
	}

	@Override
	public void appendTo(StringBuilder builder, int priority) {
		builder.append("e^");
		if (operand.getSeries() >= 180) {
			operand.appendTo(builder, 180);
		} else {
			builder.append("(");
			operand.appendTo(builder, 0);
			builder.append(")");
		}
	}

	@Override
	public EqualsRelation createRelation(Expr rhs) {
		// Solving e^u = rhs for u takes the natural log of the right side.
		return new EqualsRelation(operand, new NaturalLog(rhs));
	}

	@Override
	public EqualsRelation defaultRelation() {
		// With no right side, the operand is related to the empty set.
		return new EqualsRelation(operand, EmptySet.INSTANCE);
	}
}
