/*
 * Models the quotient of two expressions, left over right: evaluation, simplification, the combine
 * hook and limits all divide, through addOp or a SignedCombiner. The plus flag only picks the
 * display form (slash versus divide sign), the series value and isStrict. simplify sends it to
 * sumCombiner or diffCombiner so that any rebuilt quotient keeps it. limitBinary sorts each
 * operand's limit into finite, infinite or limited (held between two bounds) and picks a rule for
 * each pair. When no rule settles the case, it falls back to growth comparisons, a ratio of
 * derivatives taken only while the limit point's level is below 5, and resolveOrder for the sign
 * of the denominator.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Function;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.algebra.poly.Term;
import us.evveno.display.FractionInfo;
import us.evveno.display.TokenTable;
import us.evveno.expr.node.Comparison;
import us.evveno.expression.parse.Growth;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

/**
 * Represents the quotient of two expressions
 */
public class AdditiveExpr extends BinaryNode implements Comparison<Expr, NumericValue> {
	/**
	 * Combines two numeric values by dividing the first by the second.
	 * evaluateRelation and the interval branches of limitBinary go through this combiner.
	 */
	public static final BinaryCombiner addOp = new BinaryCombiner() {
		@Override
		public NumericValue combine(NumericValue first, NumericValue second) {
			return first.divide(second);
		}
	};
	public static final Reducer sumCombiner = new SignedCombiner(true);
	public static final Reducer diffCombiner = new SignedCombiner(false);
	
	/**
	 * True selects the slash form and false the divide-sign form; copyWith, getOperator, getSeries
	 * and isStrict read it, and the two-argument constructor keeps the default true.
	 */
	protected boolean plus = true;
	
	@Override
	public Function evaluate(CalcContext context) {
		return evaluateRelation(context);
	}

	@Override
	public us.evveno.expr.Expr isNumeric() {
		return simplify();
	}
	
	/**
	 * Constructor 
	 */
	public AdditiveExpr(Expr first, Expr second) {
		super(first, second);
	}

	/**
	 * Constructor 
	 */
	public AdditiveExpr(Expr first, Expr second, FractionInfo bounds) {
		super(first, second, bounds);
		// The slash (fraction bar) form is the plus form; ÷ and -: are the other.
		this.plus = bounds.fraction;
	}

	/**
	 * Constructor 
	 */
	public AdditiveExpr(Expr first, Expr second, boolean plus) {
		super(first, second);
		this.plus = plus;
	}

	@Override
	public NumericValue evaluateRelation(CalcContext context) {
		return addOp.create(left, right, context);
	}

	@Override
	protected Expr combine(Expr left, Expr right) {
		Expr result;
		// With a' the left parameter and b' the right parameter (they hide the fields a and b),
		// this builds (a'·b − a·b')/b². Zero cases are cut short: b' = 0 gives a'/b, or 0 when a'
		// is also zero, and a' = 0 gives −(a·b')/b².
		if (NumberConversions.isZero(right)) {
			if (NumberConversions.isZero(left)) {
				result = IntValue.ZERO;
			} else {
				result = new AdditiveExpr(left, this.right);
			}
		} else {
			Product theRight = new Product(this.right, this.right);
			if (NumberConversions.isZero(left)) {
				result = new AdditiveExpr(
					new Negation(new Product(this.left, right)), theRight);
			} else {
				result = new AdditiveExpr(
					new SubtractNode(
						new Product(left, this.right), 
					new Product(this.left, right)), theRight);
			}
		}
		return result;
	}

	@Override
	protected LimitValue limitBinary(LimitValue lv1, LimitValue lv2, LimitPoint context) throws EvalException {
		NumericValue leftValue = lv1.getValue();
		NumericValue rightValue = lv2.getValue();
		LimitValue result;
		// order is the sign of the denominator's limit and is reused below to sign infinite
		// results and to pick interval endpoints; when it is 0, resolveOrder may replace it at the
		// end.
		int order=lv2.getSignum();
		boolean indeterminate = false;

		if (lv1.isFinite()) {
			if (lv2.isFinite()) {
				if (lv1.isNumeric()) {
					if (!lv2.isNumeric()) {
						return LimitValue.ofSignum(order*lv1.getSignum());
					}
					Growth g1 = lv1.getGrowth();
					Growth g2 = lv2.getGrowth();
					// With both growths known, their comparison decides: a smaller g1 gives a
					// signed result carrying the divided growth, a larger g1 gives an infinity,
					// and equal growth becomes a limit term via toLimitBase. A null from divide or
					// toLimitBase falls through to the derivative step.
					if (g1 != null && g2 != null) {
						int compare = g1.compareTo(g2);
						if (compare < 0) {
							Growth result2 = g1.divide(g2);
							if (result2 != null) {
								if (result2.sign() != g1.sign()) {
									return LimitValue.ofSignumGrowth(-lv1.getSignum(), result2);
								}
								return LimitValue.ofSignumGrowth(lv1.getSignum(), result2);
							}
						} else if (compare > 0) {
							Growth result2 = g1.divide(g2);
							if (result2 != null) {
								if (result2.sign() != g2.sign()) {
									return LimitValue.ofInfinity(-g2.sign(), result2);
								}
								return LimitValue.ofInfinity( g2.sign(), result2);
							}
						} else {
							Term sum = g1.toLimitBase(g2);
							if (sum != null) {
								return new LimitValue(sum);
							}
						}
					}
					// Evaluates the simplified ratio of the two derivatives one level deeper via
					// context.next(); the level cap of 5 bounds this recursion, and past it the
					// case ends as undefined because indeterminate stays false.
					if (context.getLevel() < 5) {
						//use derivatives
						LimitPoint nextContext = context.next();
						Expr dLeft = left.differentiate(context.getVariable()).simplify();
						Expr dRight = right.differentiate(context.getVariable()).simplify();
						return new AdditiveExpr(dLeft, dRight).simplify().evaluateAt(nextContext);
					}
				} else {
					if (!lv2.isNumeric()) {
						return lv1.divide(lv2);
					}
					indeterminate = true;
				}
			} else if (lv2.isInfinite()) {
				Growth g1 = lv1.getGrowth();
				Growth g2 = lv2.getGrowth();
				if (g1 != null && g2 != null) {
					Growth result2 = g1.divide(g2);
					if (result2 != null) {
						if (result2.sign() != g1.sign()) {
							return LimitValue.ofSignumGrowth(-g1.sign(), result2);
						}
						return LimitValue.ofSignumGrowth(g1.sign(), result2);
					}
				}
				// Without usable growth, the product of the two signs is returned, e.g. a positive
				// numerator over a negative infinity gives signum −1.
				return LimitValue.ofSignum(order*lv1.getSignum());
			} else if (lv2.isLimited()) {
				if (order == 0) {
					//do nothing
				} else {
					// A zero numerator gives only a sign; otherwise the numerator is divided by
					// each bound, e.g. 6 over [2, 3] gives 6/3 = 2 and 6/2 = 3. When order is 0,
					// nothing is returned here and the result ends undefined.
					if (NumberConversions.isZero((Expr) leftValue)) {
						return LimitValue.ofSignum(order*lv1.getSignum());
					} else {
						return new LimitValue(
								addOp.combine(leftValue, lv2.getUpperLimit()),
								addOp.combine(leftValue, lv2.getLowerLimit())
				       );
					}
				}
			}
		} else if (lv1.isInfinite()) {
			if (lv2.isFinite()) {
				if (lv2.isNumeric()) {
					Growth g1 = lv1.getGrowth();
					Growth g2 = lv2.getGrowth();
					if (g1 != null && g2 != null) {
						Growth result2 = g1.divide(g2);
						if (result2 != null) {
							if (result2.sign() != g1.sign()) {
								return LimitValue.ofInfinity(-g1.sign(), result2);
							}
							return LimitValue.ofInfinity(g1.sign(), result2);
						}
					}
					indeterminate = true;
				} else {
					Growth g1 = lv1.getGrowth();
					if (g1 != null) {
						// A finite non-numeric divisor scales the numerator's growth by
						// 1/rightValue through withValue.
						Growth result2 = g1.withValue(IntValue.ONE.divide(rightValue));
						if (result2 != null) {
							if (result2.sign() != g1.sign()) {
								return LimitValue.ofInfinity(-g1.sign(), result2);
							}
							return LimitValue.ofInfinity(g1.sign(), result2);
						}
					}
					indeterminate = true;
				}
			} else if (lv2.isInfinite()) {
				Growth g1 = lv1.getGrowth();
				Growth g2 = lv2.getGrowth();
				if (g1 != null && g2 != null) {
					int compare = g1.compareTo(g2);
					if (compare > 0) {
						Growth result2 = g1.divide(g2);
						if (result2 != null) {
							if (result2.sign() != g1.sign()) {
								return LimitValue.ofInfinity(-g1.sign(), result2);
							}
							return LimitValue.ofInfinity(g1.sign(), result2);
						}
					} else if (compare < 0) {
						Growth result2 = g1.divide(g2);
						if (result2 != null) {
							if (result2.sign() != g2.sign()) {
								return LimitValue.ofSignumGrowth(-g2.sign(), result2);
							}
							return LimitValue.ofSignumGrowth(g2.sign(), result2);
						}
					} else {
						Term result2 = g1.toLimitBase(g2);
						if (result2 != null) {
							return new LimitValue(result2);
						}
					}
				}
				if (context.getLevel() < 5) {
					//use derivatives
					LimitPoint nextContext = context.next();
					result = LimitValue.UNDEFINED;
					if (result.isNaN()) {
						// for exponentials, take the limit of the difference of the logarithms
						Expr dLeft = null;
						// A Power base^p becomes p·ln(base) and an ExponentialFunction gives its
						// operand, so dLeft − dRight is the logarithm of the quotient when both
						// sides are exponential-like.
						if (left instanceof Power) {
							Power p = (Power)left;
							dLeft = new Product(new NaturalLog(p.getFormula()), p.getRight());
						} else if (left instanceof ExponentialFunction) {
							dLeft = ((ExponentialFunction)left).getOperand();
						}
						Expr dRight = null;
						if (right instanceof Power) {
							Power p = (Power)right;
							dRight = new Product(new NaturalLog(p.getFormula()), p.getRight());
						} else if (right instanceof ExponentialFunction) {
							dRight = ((ExponentialFunction)right).getOperand();
						}
						if (dLeft != null && dRight != null) {
							LimitValue exponentLimit = new SubtractNode(dLeft, dRight).evaluateAt(nextContext);
							// The log difference maps back through exp: a finite limit h gives
							// exp(h), a bounded one gives exp of each bound, and −∞ gives 0; +∞
							// leaves result undefined for the derivative step below.
							if (exponentLimit.isFinite()) {
								NumericValue exponent = exponentLimit.getValue();
								result = new LimitValue(ExponentialFunction.EXP_OPERATION.mapTerm(exponent));
							} else if (exponentLimit.isLimited()) {
								RealValue hLower = exponentLimit.getLowerLimit();
								RealValue hUpper = exponentLimit.getUpperLimit();
								result = new LimitValue(
										ExponentialFunction.EXP_OPERATION.mapTerm(hLower),
										ExponentialFunction.EXP_OPERATION.mapTerm(hUpper)
						       );
							} else if (exponentLimit.isInfinite() && exponentLimit.getSignum() < 0) {
								result = LimitValue.ZERO;
							}
						}
					}
					if (result.isNaN()) {
						Expr dLeft = left.differentiate(context.getVariable()).simplify();
						Expr dRight = right.differentiate(context.getVariable()).simplify();
						result = new AdditiveExpr(dLeft, dRight).simplify().evaluateAt(nextContext);
					}
					return result;
				}
			} else if (lv2.isLimited()) {
				if (order == 0) {
					//do nothing
				} else {
					// Marked indeterminate so that the sign rule at the end turns it into a signed
					// infinity.
					indeterminate = true;
				}
			}
		} else if (lv1.isLimited()) {
			if (lv2.isFinite()) {
				if (lv2.isNumeric()) {
					if (lv1.getSignum() == 0 || order == 0) {
						//do nothing
					} else {
						indeterminate = true;
					}
				} else {
					// Each bound of the numerator is divided by the finite divisor, lower bound
					// first.
					return new LimitValue(
							addOp.combine(lv1.getLowerLimit(), rightValue), 
							addOp.combine(lv1.getUpperLimit(), rightValue)
					);
				}
			} else if (lv2.isInfinite()) {
				return LimitValue.ofSignum(order*lv1.getSignum());
			} else if (lv2.isLimited()) {
				if (order == 0) {
					//do nothing
				} else {
					NumericValue hLower, hUpper;
					// Endpoints are paired by sign. For [2, 4]/[1, 2], both positive, lower = 2/2
					// = 1 and upper = 4/1 = 4. For [−4, −2]/[1, 2], signs opposite, lower = −4/1 =
					// −4 and upper = −2/2 = −1. For a numerator whose sign matches neither, such
					// as [−2, 4]/[1, 2], both bounds divide by 1, giving [−2, 4].
					if (lv1.getSignum() == order) {
						hLower = addOp.combine(lv1.getLowerLimit(), lv2.getUpperLimit());
						hUpper = addOp.combine(lv1.getUpperLimit(), lv2.getLowerLimit());
					} else if (lv1.getSignum() == -order) {
						hLower = addOp.combine(lv1.getLowerLimit(), lv2.getLowerLimit());
						hUpper = addOp.combine(lv1.getUpperLimit(), lv2.getUpperLimit());
					} else if (order > 0) {
						hLower = addOp.combine(lv1.getLowerLimit(), lv2.getLowerLimit());
						hUpper = addOp.combine(lv1.getUpperLimit(), lv2.getLowerLimit());
					} else {
						hLower = addOp.combine(lv1.getLowerLimit(), lv2.getUpperLimit());
						hUpper = addOp.combine(lv1.getUpperLimit(), lv2.getUpperLimit());
					}
					return new LimitValue(hLower, hUpper);
				}
			}
		}
		// If order is still 0, resolveOrder examines derivatives of the denominator, and failure
		// there makes the limit undefined. Otherwise the sign product picks the infinity, and a
		// zero numerator sign counts as positive because of >= 0.
		if (indeterminate) {
			if (order == 0) {
				//order is indeterminate or limit is not numerical
				order = resolveOrder(context, right);
				if (order == 0) {
					return LimitValue.UNDEFINED;
				}
			}
			if (order*lv1.getSignum() >= 0) {
				result = LimitValue.POSITIVE_INFINITY;
			} else {
				result = LimitValue.NEGATIVE_INFINITY;
			}
		} else {
			result = LimitValue.UNDEFINED;
		}
		return result;
	}

	/**
	 * Attempts to resolve the sign of an expression from its derivatives
	 * @param context the limit point
	 * @param expr the expression to examine
	 * @return the sign, or 0 if it cannot be determined
	 */
	public static int resolveOrder(LimitPoint context, Expr expr) {
		try {
			int order = 0;
			// Up to five derivatives are taken and each is evaluated at the point. A numeric or
			// NaN limit moves on to the next derivative, unless the derivative itself is a
			// NumericValue, which ends the search with 0. The sign of the first other limit
			// becomes the order.
			for (int i = 0; i < 5; i++) {
				expr = expr.differentiate(context.getVariable());
				LimitValue lv1 = expr.evaluateAt(context);
				if (lv1.isNumeric() || lv1.isNaN()) {
					if (expr instanceof NumericValue) {
						order = 0;
						break;
					}
					continue;
				}
				order = lv1.getSignum();
				// From the left, odd-numbered derivatives flip the sign: i = 0 (first derivative)
				// multiplies by (−1)^1 = −1 and i = 1 by +1. The compound assignment narrows the
				// double from Math.pow back to int.
				if (!context.isRight()) {
					order *= Math.pow(-1, i+1);
				}
				break;
			}
			return order;
		} catch (EvalException e) {
			return 0;
		}
	}

	@Override
	public Expr simplify() {
		// Both reducers divide; the flag only reaches any AdditiveExpr they rebuild, so the
		// display form survives simplification.
		return plus ? sumCombiner.reduce(left, right) : diffCombiner.reduce(left, right);
	}
	
	@Override
	protected Expr copyWith(Expr left, Expr right) {
		return new AdditiveExpr(left, right, plus);
	}

	@Override
	public String getOperator() {
		return plus ? TokenTable.slash.getText() : TokenTable.divideSign.getText();
	}

	@Override
	public int getSeries() {
		// Parenthesized.appendTo compares these as precedences and wraps an inner expression whose
		// series is below the one requested.
		return plus ? 140 : 130;
	}

	@Override
	public boolean isStrict() {
		return plus;
	}

}
