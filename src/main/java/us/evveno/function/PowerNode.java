/*
 * Represents left raised to right as an expression node and supplies its numeric value,
 * simplification, formula terms, limits, text output and equation inversion. Numeric evaluation
 * hands both operands to the shared powOp combiner, while simplify and isNumeric both go through
 * the one shared PowerRule instance. combine builds the terms described in its comments from x and
 * y, which pair with the base and the exponent. evalPowerWith computes limits by case analysis on
 * the operand limits, rewriting x^y as e^(ln x * y) for indeterminate forms. format3 and appendTo
 * apply the same parenthesis rules, keyed on series values where this node uses 180.
 */
package us.evveno.function;

import us.evveno.display.FractionInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EqualsRelation;
import us.evveno.expr.EvalException;
import us.evveno.expr.Function;
import us.evveno.expr.RelationFactory;
import us.evveno.algebra.exprs.EmptySet;
import us.evveno.expr.node.BinaryNodeKind;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.Rational;
import us.evveno.a.number.RealValue;
import us.evveno.expression.parse.Growth;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.algebra.poly.TermBuilder;

/**
 * Binary node for left ^ right. Numeric evaluation goes through powOp and simplification through
 * powRule. When the base is a RealValue, the node can also turn an equation into a relation on
 * the exponent.
 */
public class PowerNode extends BinaryNode implements BinaryNodeKind<Expr, NumericValue>, RelationFactory {
	/**
	 * Shared combiner that raises its first value to the second through NumericValue.power;
	 * evaluateRelation and PowerRule both use it.
	 */
	public final static BinaryCombiner powOp = new BinaryCombiner() {
        @Override
        public NumericValue combine(NumericValue item1, NumericValue item2) {
            return item1.power(item2);
        }
    };

	/**
	 * One rule instance serves every node, and simplify delegates to it.
	 */
	public final static Reducer powRule = new PowerRule();

	@Override
    public Function evaluate(CalcContext context) {
		// The numeric value itself is returned as the Function result.
		return evaluateRelation(context);
	}
	
	@Override
    public us.evveno.expr.Expr isNumeric() {
		// Returns the simplified expression rather than a flag.
		return simplify();
	}
	
	public PowerNode(Expr left, Expr right) {
		super(left, right);
	}
	
	public PowerNode(Expr left, Expr right, FractionInfo info) {
		super(left, right, info);
	}
	
	@Override
    public NumericValue evaluateRelation(CalcContext context) {
		return powOp.create(left, right, context);
	}
	
	@Override
    protected Expr combine(Expr x, Expr y) {
		// Starts as x so that when y is zero and right minus one is zero, the result is x itself:
		// for right = 1 the term reduces to x.
		Expr term = x;
        if (NumberConversions.isZero(y)) {
            if (NumberConversions.isZero(x)) {
                term = IntValue.ZERO;
            } else {
                //constant exponent: right * left^(right - 1) * x
                Expr gamma;
                // A numeric exponent is decremented at once, so right = 3 gives gamma 2; a
                // symbolic exponent becomes the SubtractNode right - 1.
                if (right instanceof NumericValue) {
                    gamma = ((NumericValue) right).subtract(IntValue.ONE);
                } else {
                    gamma = new SubtractNode(right, IntValue.ONE);
                }
                if (!NumberConversions.isZero(gamma)) {
                    Expr exp;
                    // A gamma of one skips the power node: right = 2 gives Product(2, left) rather
                    // than 2 times left^1.
                    if (NumberConversions.isOne(gamma)) {
                        exp = left;
                    } else {
                        exp = new PowerNode(left, gamma);
                    }
                    Product p = new Product(right, exp);
                    // Worked case: left v, right 3, x one, y zero gives Product(3, PowerNode(v,
                    // 2)) with no trailing factor.
                    if (NumberConversions.isOne(x)) {
                        term = p;
                    } else {
                        term = new Product(p, x);
                    }
                }
            }
        } else if (NumberConversions.isZero(x)) {
            //constant base: left^right * ln(left) * y
            if (NumberConversions.isOne(y)) {
                // The base is compared by identity with the EulerFunction instance; ln(e) is one,
                // so the log factor is dropped, and with y one the term is this node alone.
                if (left == EulerFunction.INSTANCE) {
                    term = this;
                } else {
                    term = new Product(this, new NaturalLog(left));
                }
            } else if (left == EulerFunction.INSTANCE) {
                term = new Product(this, y);
            } else {
                term = new Product(this, new Product(y, new NaturalLog(left)));
            }
        } else {
            //left^right * (x * right / left + y * ln(left))
            term = new Product(this,
                    new Plus(
                            new Product(x, new AdditiveExpr(right, left)),
                            new Product(y, new NaturalLog(left))
                    )
            );
        }
		return term;
	}

	@Override
    protected LimitValue limitBinary(LimitValue xValue, LimitValue yValue, LimitPoint limitPoint) throws EvalException {
		// Delegates to the static form so that other callers holding their own operand pair can
		// reuse the same case analysis.
		return evalPowerWith(xValue, yValue, limitPoint, left, right);
	}
	
	/**
	 * Computes the limit of left^right from the limits of the base (xValue) and exponent (yValue).
	 * The result starts as UNDEFINED and stays so for any combination no branch handles, such as
	 * an infinite exponent over a non-real base.
	 */
	public static LimitValue evalPowerWith(LimitValue xValue, LimitValue yValue, LimitPoint limitPoint, Expr left, Expr right) throws EvalException {
		NumericValue x = xValue.getValue();
		NumericValue y = yValue.getValue();
		LimitValue result = LimitValue.UNDEFINED;
        NumericValue constY;
        //whether the base evaluates without a variable
        boolean isNumericX;
        // Probes the base by evaluating it in an empty context; any exception at all, not just
        // EvalException, marks it as depending on a variable.
        try {
            left.evaluateRelation(new CalcContext());
            isNumericX = true;
        } catch (Exception e) {
            isNumericX = false;
        }
        // An exponent limit value of zero covers forms such as infinity^0, which need the
        // exponential rewrite below.
        if (NumberConversions.isZero((Expr) y)) {
			if (isNumericX) {
				// A variable-free base whose limit is numeric gives ZERO when the limit point is
				// approached from the right and positive infinity otherwise.
				if (xValue.isNumeric()) {
					if (limitPoint.isRight()) {
						result = LimitValue.ZERO;
					} else {
						result = LimitValue.POSITIVE_INFINITY;
					}
				} else {
					NumericValue c = y.convert(x).power(y);
					result = new LimitValue(c);
				}
			} else {
				if (xValue.isFinite()) {
					NumericValue c = y.convert(x).power(y);
					result = new LimitValue(c);
				} else if (xValue.isInfinite()) {
					// The rewrite starts a nested limit evaluation; it runs only below level 5,
					// and at level 5 or more this branch leaves the result UNDEFINED.
					if (limitPoint.getLevel() < 5) {
						//x^y = e^(ln(x) * y)
						LimitPoint nextPoint = limitPoint.next();
						NaturalLog nested = new NaturalLog(left);
						Product product = new Product(nested, right);
						LimitValue expValue = product.simplify().evaluateAt(nextPoint);
						if (expValue.isFinite()) {
                            constY = expValue.getValue();
                            // An exponent limit of exactly one yields the constant e itself
                            // instead of mapping one through EXP_OPERATION.
                            if (NumberConversions.isOne(constY)) {
                                result = new LimitValue(
                                        TermBuilder.fromRational(EulerFunction.INSTANCE)
                                );
							} else {
                                result = new LimitValue(
                                        ExponentialFunction.EXP_OPERATION.mapTerm(constY)
								);
							}
						} else if (expValue.isLimited()) {
                            // A bounded exponent limit maps each bound separately, keeping lower
                            // and upper in their positions.
                            RealValue lower = expValue.getLowerLimit();
                            RealValue upper =  expValue.getUpperLimit();
                            result = new LimitValue(
                                    ExponentialFunction.EXP_OPERATION.mapTerm(lower),
                                    ExponentialFunction.EXP_OPERATION.mapTerm(upper)
                            );
						} else if (expValue.isInfinite() && expValue.getSignum() < 0) {
							//e^(-inf) = 0
							result = LimitValue.ZERO;
						} else {
							// Any other exponent limit, such as positive infinity, is returned as
							// it stands.
							result = expValue;
						}
					}
				} else if (xValue.isLimited()) {
					// A bounded base with a zero exponent limit gives one.
					result = new LimitValue(IntValue.ONE);
				} else if (xValue.isNaN()) {
					result = xValue;
				}
			}
		} else if (yValue.isFinite()) {
			boolean negativeBase = false;
			// testBit(0) false means the denominator is even, as for y = 1/2 or 3/4; only such
			// exponents check the sign of the base.
			if (y instanceof Rational && !((Rational) y).getDenominator().testBit(0)) {
				//even root of a negative base
				int sign = xValue.getSignum();
				// A base limit of sign zero defers to AdditiveExpr.resolveOrder for its sign; for
				// example, a base tending to -4 with y = 1/2 gives UNDEFINED.
				negativeBase = (sign == 0 ? AdditiveExpr.resolveOrder(limitPoint, left) : sign) < 0;
			}
			if (negativeBase) {
				result = LimitValue.UNDEFINED;
			} else if (y.isSimilar(IntValue.ONE)) {
				result = xValue;
			} else if (xValue.isFinite()) {
				NumericValue c = y.convert(x).power(y);
				result = new LimitValue(c);
			} else if (xValue.isInfinite()) {
				// An infinite base with growth data: a negative exponent sends the power to ZERO,
				// otherwise the growth is scaled by y.
				Growth growth = xValue.getGrowth();
				if (growth != null) {
					if (y.sign() < 0) {
						result = LimitValue.ZERO;
					} else {
						Growth newBase = growth.scale(y);
						if (newBase != null) {
							// If scaling flips the sign of the growth, the sign of the infinity is
							// flipped as well.
							if (newBase.sign() != growth.sign()) {
								result = LimitValue.ofInfinity(-xValue.getSignum(), newBase);
							} else {
								result = LimitValue.ofInfinity(xValue.getSignum(), newBase);
							}
						} else {
							// When the growth cannot be scaled, the value is folded numerically
							// instead.
							NumericValue c = y.convert(x).power(y);
							result = new LimitValue(c);
						}
					}
				} else {
					NumericValue c = y.convert(x).power(y);
					result = new LimitValue(c);
				}
			}
		} else if (yValue.isInfinite()) {
			//f(x)^oo
            if (x instanceof RealValue) {
                RealValue aReal = (RealValue) x;
                // Two comparisons are made: aComp1 against ONE.negateInt() (-1) and comp against ONE
                // itself. The branches below test aComp1 before comp, so their order matters.
                int aComp1 = aReal.compareValue(IntValue.ONE.negateInt());
                int comp = aReal.compareValue(IntValue.ONE);
                // Exponent to plus infinity: base -2 gives UNDEFINED, base -1 the bound pair -1 to
                // 1, any base strictly between -1 and 1 gives ZERO, and base one takes the
                // exponential rewrite.
                if (yValue.getSignum() > 0) {
                    //oo
                    if (aComp1 < 0) {
                        result = LimitValue.UNDEFINED;
                    } else if (aComp1 == 0) {
                        // A two-bound LimitValue between ONE.negateInt() and ONE.
                        result = new LimitValue(IntValue.ONE.negateInt(), IntValue.ONE);
                    } else if (comp < 0) {
                        result = LimitValue.ZERO;
                    } else if (comp == 0 && limitPoint.getLevel() < 5) {
                        //x^y = e^(ln(x) * y)
                        LimitPoint nextPoint = limitPoint.next();
                        NaturalLog nested = new NaturalLog(left);
                        Product product = new Product(nested, right);
                        // The same nested evaluation as in the zero-exponent case, one level
                        // deeper at nextPoint, handles a base of exactly one.
                        LimitValue expValue = product.simplify().evaluateAt(nextPoint);
                        if (expValue.isFinite()) {
                            constY = expValue.getValue();
                            if (NumberConversions.isOne(constY)) {
                                result = new LimitValue(
                                        TermBuilder.fromRational(EulerFunction.INSTANCE)
                                );
                            } else {
                                result = new LimitValue(
                                        ExponentialFunction.EXP_OPERATION.mapTerm(constY)
                                );
                            }
                        } else if (expValue.isLimited()) {
                            RealValue lower = expValue.getLowerLimit();
                            RealValue upper =  expValue.getUpperLimit();
                            result = new LimitValue(
                                    ExponentialFunction.EXP_OPERATION.mapTerm(lower),
                                    ExponentialFunction.EXP_OPERATION.mapTerm(upper)
                            );
                        } else if (expValue.isInfinite() && expValue.getSignum() < 0) {
                            //e^(-inf) = 0
                            result = LimitValue.ZERO;
                        } else {
                            result = expValue;
                        }
                    } else {
                        // Bases above one, and base one at level 5 or more, give positive
                        // infinity.
                        result = LimitValue.POSITIVE_INFINITY;
                    }
                } else {
                    //-oo
                    if (aComp1 < 0) {
                        result = LimitValue.ZERO;
                    } else if (aComp1 == 0) {
                        result = new LimitValue(IntValue.ONE.negateInt(), IntValue.ONE);
                    } else if (aReal.sign() < 0) {
                        result = LimitValue.UNDEFINED;
                    } else if (comp < 0) {
                        result = LimitValue.POSITIVE_INFINITY;
                    } else if (comp == 0 && limitPoint.getLevel() < 5) {
                        //x^y = e^(ln(x) * y)
                        LimitPoint nextPoint = limitPoint.next();
                        NaturalLog nested = new NaturalLog(left);
                        Product product = new Product(nested, right);
                        LimitValue expValue = product.simplify().evaluateAt(nextPoint);
                        if (expValue.isFinite()) {
                            constY = expValue.getValue();
                            if (NumberConversions.isOne(constY)) {
                                result = new LimitValue(
                                        TermBuilder.fromRational(EulerFunction.INSTANCE)
                                );
                            } else {
                                result = new LimitValue(
                                        ExponentialFunction.EXP_OPERATION.mapTerm(constY)
                                );
                            }
                        } else if (expValue.isLimited()) {
                            RealValue lower = expValue.getLowerLimit();
                            RealValue upper =  expValue.getUpperLimit();
                            result = new LimitValue(
                                    ExponentialFunction.EXP_OPERATION.mapTerm(lower),
                                    ExponentialFunction.EXP_OPERATION.mapTerm(upper)
                            );
                        } else if (expValue.isInfinite() && expValue.getSignum() < 0) {
                            //e^(-inf) = 0
                            result = LimitValue.ZERO;
                        } else {
                            result = expValue;
                        }
                    } else {
                        // Bases above one, and base one at level 5 or more, give ZERO here.
                        result = LimitValue.ZERO;
                    }
                }
            }
		}
		return result;
    }
	
	@Override
    public Expr simplify() {
		// Both operands are simplified inside the rule, not here.
		return powRule.reduce(left, right);
	}
	
	@Override
    protected Expr copyWith(Expr x, Expr y) {
		return new PowerNode(x, y);
	}
	
	@Override
    public String getOperator() {
		return "^";
	}
	
	@Override
    public int getSeries() {
		// Series ranks binding strength for parenthesis decisions: 180 here against 120 for
		// subtraction, so a subtraction used as a base or exponent is printed in parentheses.
		return 180;
	}
	
	@Override
    public String format3(boolean isComplex) {
		String exp = left.format3(isComplex);
		String pow = right.format3(isComplex);
		StringBuilder builder = new StringBuilder();
		int xPrec = left.getSeries();
		// A negative real base is capped at 150 so that it is always wrapped: base -3 prints as
		// (-3)^2, not -3^2, which reads as -(3^2).
		if (left instanceof RealValue && ((RealValue) left).sign() < 0) {
			//-3^2
			xPrec = Math.min(150, xPrec);
		}
		// A base with series up to 180 is wrapped, so a power used as a base prints as (a^b)^c;
		// only bases binding tighter than 180 go bare.
		if (xPrec <= 180) {
			builder.append('(').append(exp).append(')');
		} else {
			builder.append(exp);
		}
		// An exponent below 180 is wrapped, as in a^(b-c); an exponent at 180 or above is bare, so
		// a^b^c groups from the right.
		if (right.getSeries() < 180) {
			builder.append("^(").append(pow).append(')');
		} else {
			builder.append('^').append(pow);
		}
		return builder.toString();
	}
	
	@Override
    public void appendTo(StringBuilder builder, int depth) {
		int precedence = getSeries();
		
		int xPrec = left.getSeries();
		if (left instanceof RealValue && ((RealValue) left).sign() < 0) {
			//-3^2
			xPrec = Math.min(150, xPrec);
		}
		// The same rule as format3: a bare base is passed depth precedence + 1, and a wrapped one
		// restarts at depth 0.
		if (xPrec > precedence) {
			left.appendTo(builder, precedence + 1);
		} else {
			builder.append('(');
			left.appendTo(builder, 0);
			builder.append(')');
		}
		builder.append(getOperator());
		// The exponent keeps depth precedence unchanged, matching the right-hand grouping used in
		// format3.
		if (right.getSeries() >= precedence) {
			right.appendTo(builder, precedence);
		} else {
			builder.append('(');
			right.appendTo(builder, 0);
			builder.append(')');
		}
	}
	
	/**
	 * For a RealValue base, left^right = expr becomes right = log(expr, left). Any other base
	 * returns null, which callers must handle.
	 */
	@Override
    public EqualsRelation createRelation(Expr expr) {
		EqualsRelation result = null;
		if (left instanceof RealValue) {
			// Example: with left 2, the equation 2^right = 8 becomes right = Logarithm(8, 2).
			Logarithm log = new Logarithm(expr, left);
			result = new EqualsRelation(right, log);
		}
		return result;
	}
	
	@Override
    public EqualsRelation defaultRelation() {
		EqualsRelation result = null;
		// Uses the same base test as createRelation, pairing the exponent with EmptySet; any other
		// base returns null.
		if (left instanceof RealValue) {
			result = new EqualsRelation(right, EmptySet.INSTANCE);
		}
		return result;
	}
}
