/*
 * Models addition of two expressions. Numeric evaluation goes through the shared combiner, which
 * adds right.convert(left) to right, and simplify hands both operands to the static PlusReducer.
 * combine is the hook used when differentiating: it adds the two derivatives and drops a literal
 * zero on either side. limitBinary sorts each operand limit into finite, infinite or limited (a
 * lower and an upper bound) and combines them case by case. When two infinities do not settle the
 * result, it falls back to rewrites of the sum.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.node.BinaryExpression;
import us.evveno.expression.parse.Growth;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.display.FractionInfo;

public class Plus extends BinaryNode implements BinaryExpression<Expr, NumericValue> {
    @Override
    public NumericValue evaluate(CalcContext context) {
        return evaluateRelation(context);
    }

    @Override
    public us.evveno.expr.Expr isNumeric() {
        return simplify();
    }

    public Plus(final Expr left, final Expr right)
    {
        super(left, right);
    }

    public Plus(final Expr left, final Expr right, final FractionInfo info)
    {
        super(left, right, info);
    }

    public static final BinaryCombiner combiner = new BinaryCombiner() {

        @Override
        public NumericValue combine(final NumericValue lhs, final NumericValue rhs) {
            return lhs.add(rhs);
        }
    };

    @Override
    public NumericValue evaluateRelation(CalcContext context) {
        return combiner.create(left, right, context);
    }

    @Override
    protected Expr combine(Expr lhs, Expr rhs) {
        // Right is tested first, so 0 + 0 returns lhs; zeros that are not NumericValue instances
        // are not detected and still produce a Plus.
        if (rhs instanceof NumericValue) {
            if (NumberConversions.isZero(rhs)) {
                return lhs;
            }
        }
        if (lhs instanceof NumericValue) {
            if (NumberConversions.isZero(lhs)) {
                return rhs;
            }
        }
        return new Plus(lhs, rhs);
    }

    @Override
    protected LimitValue limitBinary(LimitValue lhs, LimitValue rhs, LimitPoint limit) throws EvalException {
        NumericValue v1 = lhs.getValue();
        NumericValue v2 = rhs.getValue();
        if (lhs.isFinite()) {
            if (rhs.isFinite()) {
                return lhs.add(rhs);
            }
            if (rhs.isInfinite()) {
                return rhs;
            }
            if (rhs.isLimited()) {
                // A finite value shifts both bounds, e.g. 2 + [-1, 1] gives [1, 3].
                return new LimitValue(v1.add(rhs.getLowerLimit()), v1.add(rhs.getUpperLimit()));
            }
        } else if (lhs.isInfinite()) {
            // Against one infinity, any finite or bounded term is absorbed and the infinite side
            // is returned unchanged.
            if (rhs.isFinite() || rhs.isLimited()) {
                return lhs;
            }
            if (rhs.isInfinite()) {
                Growth a1 = lhs.getGrowth();
                Growth a2 = rhs.getGrowth();
                if (a1 != null && a2 != null) {
                    // The faster growth wins outright and its side is returned as it stands.
                    int cmp = a1.compareTo(a2);
                    if (cmp > 0) {
                        return lhs;
                    }
                    if (cmp < 0) {
                        return rhs;
                    }
                    // With equal growth the growths are added, and when the sign of the sum
                    // differs from the left one, v1 is negated to follow it.
                    Growth sum = a1.add(a2);
                    if (sum != null) {
                        if (sum.sign() != a1.sign()) {
                            return new LimitValue(v1.negateValue(), sum);
                        }
                        return new LimitValue(v1, sum);
                    }
                }
                // Infinities whose values are similar keep the left one when growth did not
                // decide.
                if (v1.isSimilar(v2)) {
                    return lhs;
                }
                // Rewrites are tried at limit.next() only while the level stays below 5; at deeper
                // levels the method falls through to UNDEFINED. Below that level, the last value
                // computed is returned even if it is still NaN.
                if (limit.getLevel() < 5) {
                    LimitPoint p2 = limit.next();
                    LimitValue lim = simplify().evaluateAt(p2);
                    if (lim.isNaN()) {
                        // The conjugate form is tried only when a side is a SqrtFunction, using
                        // its argument as the square so no root is squared; the other side is
                        // squared as a Product.
                        if (left instanceof SqrtFunction || right instanceof SqrtFunction) {
                            // a + b = (a² - b²) / (a - b)
                            Expr x = (left instanceof SqrtFunction) ?
                                    ((SqrtFunction)left).getArgument() : new Product(left, left);
                            Expr y = (right instanceof SqrtFunction) ?
                                        ((SqrtFunction)right).getArgument() : new Product(right, right);
                            SubtractNode squares = new SubtractNode(x, y);
                            SubtractNode difference = new SubtractNode(left, right);
                            lim = new AdditiveExpr(squares, difference).evaluateAt(p2);
                            if (!lim.isNaN()) {
                                return lim;
                            }
                        }
                        // a + b = a · (1 + b / a)
                        LimitValue ratio = new AdditiveExpr(right, left).evaluateAt(limit);
                        if (ratio.isFinite()) {
                            LimitValue factor = new LimitValue(IntValue.ONE).add(ratio);
                            if (!factor.isNumeric()) {
                                return lhs.multiply(factor);
                            }
                        } else if (ratio.isInfinite()) {
                            return lhs.multiply(ratio);
                        }
                        // a + b = (1/a + 1/b) / (1 / (a · b))
                        Plus d1 = new Plus(new AdditiveExpr(IntValue.ONE, left),
                                new AdditiveExpr(IntValue.ONE, right));
                        AdditiveExpr d2 = new AdditiveExpr(IntValue.ONE, new Product(left, right));
                        lim = new AdditiveExpr(d1, d2).evaluateAt(p2);
                    }
                    return lim;
                }
            }
        } else if (lhs.isLimited()) {
            if (rhs.isFinite()) {
                // A bounded left plus a finite right shifts both bounds by v2.
                return new LimitValue(lhs.getLowerLimit().add(v2), lhs.getUpperLimit().add(v2));
            }
            if (rhs.isInfinite()) {
                return rhs;
            }
            if (rhs.isLimited()) {
                // Two bounded terms add bound to bound, e.g. [1, 2] + [3, 5] gives [4, 7].
                return new LimitValue(lhs.getLowerLimit().add(rhs.getLowerLimit()),
                                      lhs.getUpperLimit().add(rhs.getUpperLimit()));
            }
        }
        return LimitValue.UNDEFINED;
    }

    @Override
    public Expr simplify() {
        return reducer.reduce(left, right);
    }

    @Override
    protected Expr copyWith(Expr newLeft, Expr newRight) {
        return new Plus(newLeft, newRight);
    }

    @Override
    public String getOperator() {
        return "+";
    }

    @Override
    public int getSeries() {
        return 120;
    }

    /**
     * This field must stay below combiner. PlusReducer's constructor reads Plus.combiner while
     * Plus is still being initialized, and in textual order combiner is already set by then;
     * declared above it, the reducer would receive null.
     */
    public static final Reducer reducer = new PlusReducer();
}
