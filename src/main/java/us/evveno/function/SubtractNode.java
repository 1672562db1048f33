/*
 * Represents left minus right, with numeric evaluation through the shared subOp combiner,
 * simplification through the shared SubtractRule, and limits over finite, infinite and bounded
 * operand limits. For infinity minus infinity it first compares growth rates. Below level 5 it
 * then retries on the simplified node, on a conjugate form for square-root operands, on a factored
 * form and on a reciprocal form, each as a new limit evaluation. Its series of 120 ranks it below
 * PowerNode's 180 for parenthesis decisions.
 */
package us.evveno.function;

import us.evveno.display.FractionInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Function;
import us.evveno.expr.node.BinaryRelation;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.expression.parse.Growth;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

public class SubtractNode extends BinaryNode implements BinaryRelation<Expr, NumericValue> {
	/**
	 * Shared combiner used by evaluateRelation, SubtractRule and the bound arithmetic in
	 * limitBinary.
	 */
	public static final BinaryCombiner subOp = new BinaryCombiner() {
        @Override
        public NumericValue combine(NumericValue itemA, NumericValue itemB) {
            return itemA.subtract(itemB);
        }
    };

	public static final Reducer subRule = new SubtractRule();

	@Override
    public Function evaluate(CalcContext context) {
		return evaluateRelation(context);
	}
	
	@Override
    public us.evveno.expr.Expr isNumeric() {
		return simplify();
	}
	
	public SubtractNode(Expr left, Expr right) {
		super(left, right);
	}
	
	public SubtractNode(Expr left, Expr right, FractionInfo info) {
		super(left, right, info);
	}
	
	@Override
    public NumericValue evaluateRelation(CalcContext context) {
		return subOp.create(left, right, context);
	}
	
	@Override
    protected Expr combine(Expr x, Expr y) {
		// Only a NumericValue zero is dropped; a zero x yields Negation(y), so 0 - y keeps its
		// sign.
		if (y instanceof NumericValue && NumberConversions.isZero(y)) {
			return x;
		} else if (x instanceof NumericValue && NumberConversions.isZero(x)) {
			return new Negation(y);
		} else {
			return new SubtractNode(x, y);
		}
	}

	@Override
    protected LimitValue limitBinary(LimitValue xValue, LimitValue yValue, LimitPoint limitPoint) throws EvalException {
		NumericValue x = xValue.getValue();
		NumericValue y = yValue.getValue();
		LimitValue result = LimitValue.UNDEFINED;
		if (xValue.isFinite()) {
			if (yValue.isFinite()) {
				result = xValue.subtract(yValue);
			} else if (yValue.isInfinite()) {
				// A finite value minus an infinite one gives the opposite infinity.
				result = yValue.negate();
			} else if (yValue.isLimited()) {
				// Subtracting a bounded value swaps its bounds: 5 - [1, 2] gives lower 5 - 2 = 3
				// and upper 5 - 1 = 4.
				result = new LimitValue(
						subOp.combine(x, yValue.getUpperLimit()),
						subOp.combine(x, yValue.getLowerLimit())
				);
			}
		} else if (xValue.isInfinite()) {
			// Infinity minus anything finite or bounded keeps x's infinity.
			if (yValue.isFinite() || yValue.isLimited()) { //oo-b
				result = xValue;
			} else if (yValue.isInfinite()) { //oo-oo
				Growth a = xValue.getGrowth();
				Growth b = yValue.getGrowth();
				if (a != null && b != null) {
					// a is compared with b negated: a larger a keeps x's infinity, a larger
					// negated b gives an infinity from -y with growth -b, and a tie subtracts the
					// growths.
					int bd = a.compareTo(b.negate());
					if (bd > 0) {
						result = xValue;
                    } else if (bd < 0) {
						result = new LimitValue(
							y.negateValue(),
							b.negate()
						);
					} else {
						Growth c = a.subtract(b);
						if (c != null) {
							// If the difference growth has the opposite sign to a, the infinity's
							// sign flips.
							if (c.sign() != a.sign()) {
								result = new LimitValue(
										x.negateValue(),
										c
								);
							} else {
								result = new LimitValue(
										x,
										c
								);
							}
						}
					}
				}
				// Reached when growth data is missing or a tie gives no difference growth;
				// infinities that are not similar, such as plus infinity minus minus infinity,
				// keep x's limit.
				if (result == LimitValue.UNDEFINED) {
					if (!x.isSimilar(y)) {
						result = xValue;
					} else if (limitPoint.getLevel() < 5) {
						LimitPoint nextPoint = limitPoint.next();
						result = this.simplify().evaluateAt(nextPoint);
                        // A square-root operand contributes its argument, and any other operand is
                        // squared as Product(operand, operand).
                        if (result.isNaN() && (left instanceof SqrtFunction || right instanceof SqrtFunction)) {
							//a-b = (a^2-b^2)/(a+b)
							Expr aExpr = left instanceof SqrtFunction ? ((SqrtFunction) left).getArgument() : new Product(left, left);
							Expr bExpr = right instanceof SqrtFunction ? ((SqrtFunction) right).getArgument() : new Product(right, right);
							SubtractNode aMinusBExpr = new SubtractNode(aExpr, bExpr);
							Plus aPlusBExpr = new Plus(left, right);
							LimitValue dth = new AdditiveExpr(aMinusBExpr, aPlusBExpr).evaluateAt(nextPoint);
							if (!dth.isNaN()) {
								result = dth;
							}
						}
						if (result.isNaN()) {
							//a-b = a*(1-b/a)
							LimitValue yLimit = new AdditiveExpr(right, left).evaluateAt(limitPoint);
							boolean multiplied = false;
							if (yLimit.isFinite()) {
								LimitValue dy = new LimitValue(IntValue.ONE);
								yLimit = dy.subtract(yLimit);
								if (!yLimit.isNumeric()) {
									result = xValue.multiply(yLimit);
									multiplied = true;
								}
							} else if (yLimit.isInfinite()) {
								yLimit = yLimit.negate();
								result = xValue.multiply(yLimit);
								multiplied = true;
							}
							// The reciprocal form is tried only when neither multiplication above
							// was applied.
							if (!multiplied) {
								//rewrite with reciprocals of both operands
								AdditiveExpr reciproc1XExpr = new AdditiveExpr(
										IntValue.ONE,
										left
								);
								AdditiveExpr reciproc1YExpr = new AdditiveExpr(
										IntValue.ONE,
										right
								);
								SubtractNode recipAExpr = new SubtractNode(reciproc1YExpr, reciproc1XExpr);
								Product reciprocBExpr = new Product(left, right);
								AdditiveExpr recipBExpr = new AdditiveExpr(IntValue.ONE, reciprocBExpr);
								result = new AdditiveExpr(recipAExpr, recipBExpr).evaluateAt(nextPoint);
							}
						}
					}
				}
			}
		} else if (xValue.isLimited()) {
			// A bounded value minus a finite one shifts both bounds by y.
			if (yValue.isFinite()) {
				result = new LimitValue(
						subOp.combine(xValue.getLowerLimit(), y),
						subOp.combine(xValue.getUpperLimit(), y)
				);
			} else if (yValue.isInfinite()) {
				result = yValue.negate();
			} else if (yValue.isLimited()) {
				// Bound pairs subtract crosswise: [1, 2] - [0, 1] gives [1 - 1, 2 - 0] = [0, 2].
				result = new LimitValue(
						subOp.combine(xValue.getLowerLimit(),
								yValue.getUpperLimit()),
						subOp.combine(xValue.getUpperLimit(),
								yValue.getLowerLimit()
								)
				);
			}
		}
		return result;
	}
	
	@Override
    public Expr simplify() {
		return subRule.reduce(left, right);
	}

	@Override
    protected Expr copyWith(Expr x, Expr y) {
		return new SubtractNode(x, y);
	}
	
	@Override
    public String getOperator() {
		return "-";
	}
	
	@Override
    public int getSeries() {
		return 120;
	}
}
