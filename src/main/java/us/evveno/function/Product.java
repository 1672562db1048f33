/*
 * Represents a binary product node and defines how it is evaluated, simplified, displayed and
 * taken to a limit. Numeric evaluation goes through sumOp, and simplify hands the two factors to
 * ProductCombiner through combineRule. The implicit and fraction flags are set only at
 * construction and are kept by copyWith; they choose the operator text, the precedence number and
 * the answers to isCommutative and isAssociative. limitBinary classifies each side's limit as
 * finite, infinite or limited and combines growth data where both sides have it. Otherwise it
 * falls back to sign reasoning or to a bounded derivative-based rewrite.
 */
package us.evveno.function;

import us.evveno.display.FractionInfo;
import us.evveno.display.TokenTable;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expression.parse.Growth;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.expr.node.BinaryProperties;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.algebra.poly.Term;

public class Product extends BinaryNode implements BinaryProperties<Expr, NumericValue> {

    /**
     * Numeric combiner used both for direct evaluation and for every interval endpoint below. It
     * applies multiply to the two values in the order given.
     */
    public static final BinaryCombiner sumOp = new BinaryCombiner() {

        @Override
        public NumericValue combine(NumericValue lhs, NumericValue rhs) {
            return lhs.multiply(rhs);
        }

    };

    /**
     * Shared, stateless reducer used by simplify.
     */
    public static final Reducer combineRule = new ProductCombiner();

    /**
     * Set by constructors only; when true, getOperator returns empty text, getSeries returns 140
     * and isCommutative returns true.
     */
    protected boolean implicit;

    /**
     * When true, getOperator uses the dot token as long as implicit is false, and isAssociative
     * returns true.
     */
    protected boolean fraction;

    public Product(Expr left, Expr right) {
        super(left, right);
    }

    public Product(Expr left, Expr right, boolean implicit) {
        super(left, right);
        this.implicit = implicit;
    }

    public Product(Expr left, Expr right, boolean implicit, boolean fraction) {
        super(left, right);
        this.implicit = implicit;
        this.fraction = fraction;
    }

    /**
     * The flags are read from info: an implicit or symbol-less (exact) product into implicit, the
     * dot form into fraction. The two-argument constructor leaves both false.
     */
    public Product(Expr left, Expr right, FractionInfo info) {
        super(left, right, info);
        this.implicit = info.implicit || info.exact;
        this.fraction = info.dot;
    }

    @Override
    public NumericValue evaluateRelation(CalcContext context) {
        return sumOp.create(left, right, context);
    }

    @Override
    protected Expr combine(Expr left, Expr right) {
        // Builds left*this.right + this.left*right, with the parameters standing beside the node's
        // own factors, and drops a term whose parameter is zero. For parameters 0 and 5 it returns
        // Product(this.left, 5); for 0 and 0 it returns integer zero.
        if (NumberConversions.isZero(right)) {
            if (NumberConversions.isZero(left)) {
                return IntValue.ZERO;
            }
            return new Product(left, this.right);
        }
        if (NumberConversions.isZero(left)) {
            return new Product(this.left, right);
        }
        return new Plus(new Product(left, this.right), new Product(this.left, right));
    }

    @Override
    protected LimitValue limitBinary(LimitValue left, LimitValue right, LimitPoint point)
        throws EvalException {

        // Set by the cases whose result is an infinity with a sign that depends on both sides; the
        // block after the case analysis turns it into plus or minus infinity.
        boolean simplify = false;
        NumericValue lhs = left.getValue();
        NumericValue rhs = right.getValue();
        int lhsSgn = left.getSignum();
        int rhsSgn = right.getSignum();
        LimitValue result;
        if (left.isFinite()) {
            if (right.isFinite()) { // x*y means x, y -> limit
                Growth gx = left.getGrowth();
                Growth gy = right.getGrowth();
                // With growth on both sides, the growths are multiplied. The returned sign follows
                // gx but is negated when the product growth has a different sign: gx sign 1 and gr
                // sign -1 give ofSignumGrowth(-1, gr). Without growth data, or when multiply
                // yields null, LimitValue.multiply decides.
                if (gx != null && gy != null) {
                    Growth gr = gx.multiply(gy);
                    if (gr != null) {
                        // new limit value
                        if (gr.sign() != gx.sign()) {
                            return LimitValue.ofSignumGrowth(-gx.sign(), gr);
                        }
                        return LimitValue.ofSignumGrowth(gx.sign(), gr);
                    }
                }
                return left.multiply(right);
            }
            if (right.isInfinite()) {
                // A numeric finite limit times an infinite one: the reciprocal of the left growth
                // is compared with the right growth to choose which side dominates.
                if (left.isNumeric()) {
                    Growth gx = left.getGrowth();
                    Growth gy = right.getGrowth();
                    if (gx != null && gy != null) {
                        Growth hx = gx.reciprocal();
                        int comp = hx.compareTo(gy);
                        // comp > 0 gives a finite result signed from the left limit. comp < 0
                        // gives an infinity signed from gy. Equal growths ask toLimitBase for a
                        // finite term, and a null there leads to the derivative rewrite.
                        if (comp > 0) {
                            Growth gr = gx.multiply(gy);
                            if (gr != null) {
                                // new limit value
                                if (gr.sign() != gx.sign()) {
                                    return LimitValue.ofSignumGrowth(-left.getSignum(), gr);
                                }
                                return LimitValue.ofSignumGrowth(left.getSignum(), gr);
                            }
                        } else if (comp < 0) {
                            Growth gr = gx.multiply(gy);
                            if (gr != null) {
                                // new limit value
                                if (gr.sign() != gy.sign()) {
                                    return LimitValue.ofInfinity(-gy.sign(), gr);
                                }
                                return LimitValue.ofInfinity(gy.sign(), gr);
                            }
                        } else {
                            Term term = hx.toLimitBase(gy);
                            if (term != null) {
                                return new LimitValue(term);
                            }
                        }
                    }
                    // bounded depth: rewrite the product as a quotient and differentiate both parts
                    if (point.getLevel() < 5) {
                        // Below level 5 the rewrite runs on point.next() instead of point; at
                        // level 5 or more this branch is skipped and control falls through to the
                        // later checks.
                        LimitPoint next = point.next();
                        Expr lhsDiff = this.left.differentiate(point.getVariable()).simplify();
                        Expr rhsDiff = new AdditiveExpr(IntValue.ONE, this.right)
                            .differentiate(point.getVariable()).simplify();
                        result = new AdditiveExpr(lhsDiff, rhsDiff).simplify().evaluateAt(next);
                        // A NaN from the first arrangement triggers one retry with the roles of
                        // the two factors swapped; whatever the retry yields is returned, NaN
                        // included.
                        if (result.isNaN()) {
                            Expr lhsInvDiff = new AdditiveExpr(IntValue.ONE, this.left)
                                .differentiate(point.getVariable()).simplify();
                            Expr rhsPlainDiff = this.right.differentiate(point.getVariable()).simplify();
                            result = new AdditiveExpr(rhsPlainDiff, lhsInvDiff).simplify().evaluateAt(next);
                        }
                        return result;
                    }
                } else {
                    // -> value * infinity
                    Growth gy = right.getGrowth();
                    // A non-numeric finite left scales the right growth by its value through
                    // withValue; if that gives nothing, the sign block after the case analysis
                    // decides.
                    if (gy != null) {
                        Growth gr = gy.withValue(lhs);
                        if (gr != null) {
                            // new limit value
                            if (gr.sign() != gy.sign()) {
                                return LimitValue.ofInfinity(-gy.sign(), gr);
                            }
                            return LimitValue.ofInfinity(gy.sign(), gr);
                        }
                    }
                    simplify = true;
                }
            }
            if (right.isLimited()) {
                // A zero finite value times a range gives only a signum. Otherwise each end of the
                // range is multiplied by the value, so 2 times the range 1 to 3 gives 2 to 6.
                if (NumberConversions.isZero((Expr) lhs)) {
                    return LimitValue.ofSignum(lhsSgn * rhsSgn);
                }
                return new LimitValue(
                        sumOp.combine(lhs, right.getLowerLimit()),
                        sumOp.combine(lhs, right.getUpperLimit()));
            }
        } else if (left.isInfinite()) {
            // x*y means x or y -> infinity
            if (right.isFinite()) {
                // Mirror of the finite-times-infinite case with the sides swapped: the left growth
                // is compared with the reciprocal of the right growth. comp > 0 gives an infinity
                // and comp < 0 gives a finite signed result.
                if (right.isNumeric()) {
                    Growth gx = left.getGrowth();
                    Growth gy = right.getGrowth();
                    if (gx != null && gy != null) {
                        Growth hy = gy.reciprocal();
                        int comp = gx.compareTo(hy);
                        if (comp > 0) {
                            Growth gr = gx.multiply(gy);
                            if (gr != null) {
                                // new limit value
                                if (gr.sign() != gx.sign()) {
                                    return LimitValue.ofInfinity(-gx.sign(), gr);
                                }
                                return LimitValue.ofInfinity(gx.sign(), gr);
                            }
                        } else if (comp < 0) {
                            Growth gr = gx.multiply(gy);
                            if (gr != null) {
                                // new limit value
                                if (gr.sign() != gy.sign()) {
                                    return LimitValue.ofSignumGrowth(-gy.sign(), gr);
                                }
                                return LimitValue.ofSignumGrowth(gy.sign(), gr);
                            }
                        } else {
                            Term term = gx.toLimitBase(hy);
                            if (term != null) {
                                return new LimitValue(term);
                            }
                        }
                    }
                    // bounded depth: rewrite the product as a quotient and differentiate both parts
                    if (point.getLevel() < 5) {
                        // Here the first try uses the left-side AdditiveExpr arrangement, the
                        // reverse of the order tried first in the finite-times-infinite case.
                        LimitPoint next = point.next();
                        Expr lhsInvDiff = new AdditiveExpr(IntValue.ONE, this.left)
                            .differentiate(point.getVariable()).simplify();
                        Expr rhsDiff = this.right.differentiate(point.getVariable()).simplify();
                        result = new AdditiveExpr(rhsDiff, lhsInvDiff).simplify().evaluateAt(next);
                        if (result.isNaN()) {
                            Expr lhsDiff = this.left.differentiate(point.getVariable()).simplify();
                            Expr rhsInvDiff = new AdditiveExpr(IntValue.ONE, this.right)
                                .differentiate(point.getVariable()).simplify();
                            result = new AdditiveExpr(lhsDiff, rhsInvDiff).simplify().evaluateAt(next);
                        }
                        return result;
                    }
                } else {
                    // -> infinity * value
                    Growth gx = left.getGrowth();
                    if (gx != null) {
                        Growth gr = gx.withValue(rhs);
                        if (gr != null) {
                            // new limit value
                            if (gr.sign() != gx.sign()) {
                                return LimitValue.ofInfinity(-gx.sign(), gr);
                            }
                            return LimitValue.ofInfinity(gx.sign(), gr);
                        }
                    }
                    simplify = true;
                }
            } else if (right.isInfinite()) {
                // Two infinities combine their growths when both exist; otherwise the sign block
                // decides.
                Growth gx = left.getGrowth();
                Growth gy = right.getGrowth();
                if (gx != null && gy != null) {
                    Growth gr = gx.multiply(gy);
                    if (gr != null) {
                        // new limit value
                        if (gr.sign() != gx.sign()) {
                            return LimitValue.ofInfinity(-gx.sign(), gr);
                        }
                        return LimitValue.ofInfinity(gx.sign(), gr);
                    }
                }
                simplify = true;
            } else if (right.isLimited() && rhsSgn != 0) {
                simplify = true;
            }
        } else if (left.isLimited()) {
            if (right.isFinite()) {
                // A range times a numeric finite value gives only a signum; otherwise each end of
                // the range is multiplied by the value.
                if (right.isNumeric()) {
                    return LimitValue.ofSignum(lhsSgn * rhsSgn);
                }
                return new LimitValue(
                        sumOp.combine(left.getLowerLimit(), rhs),
                        sumOp.combine(left.getUpperLimit(), rhs));
            } else if (right.isInfinite()) {
                // A range with signum zero times an infinity ends as UNDEFINED.
                if (lhsSgn != 0) {
                    simplify = true;
                }
            } else if (right.isLimited()) {
                NumericValue lower;
                NumericValue upper;
                if (rhsSgn != 0) {
                    // Each side's signum picks which ends to pair. Equal nonzero signs pair lower
                    // with lower and upper with upper, so 1 to 2 times 3 to 4 gives 3 to 8.
                    if (lhsSgn == rhsSgn) { // positive
                        lower = sumOp.combine(left.getLowerLimit(), right.getLowerLimit());
                        upper = sumOp.combine(left.getUpperLimit(), right.getUpperLimit());
                    } else if (lhsSgn == -rhsSgn) { // negative
                        lower = sumOp.combine(left.getLowerLimit(), right.getUpperLimit());
                        upper = sumOp.combine(left.getUpperLimit(), right.getLowerLimit());
                    } else if (rhsSgn > 0) {
                        lower = sumOp.combine(left.getLowerLimit(), right.getUpperLimit());
                        upper = sumOp.combine(left.getUpperLimit(), right.getUpperLimit());
                    } else {
                        lower = sumOp.combine(left.getLowerLimit(), right.getLowerLimit());
                        upper = sumOp.combine(left.getUpperLimit(), right.getLowerLimit());
                    }
                } else if (lhsSgn > 0) {
                    lower = sumOp.combine(left.getUpperLimit(), right.getLowerLimit());
                    upper = sumOp.combine(left.getUpperLimit(), right.getUpperLimit());
                } else if (lhsSgn < 0) {
                    lower = sumOp.combine(left.getLowerLimit(), right.getUpperLimit());
                    upper = sumOp.combine(left.getLowerLimit(), right.getLowerLimit());
                } else {
                    // Both signs are zero, so both ranges span zero. Upper is the larger of the
                    // two same-end combinations, and lower is the smaller of the two cross
                    // combinations. The casts require RealValue endpoints.
                    RealValue x1 = (RealValue)sumOp.combine(left.getLowerLimit(), right.getLowerLimit());
                    RealValue x2 = (RealValue)sumOp.combine(left.getUpperLimit(), right.getUpperLimit());
                    // For -1 to 2 times -3 to 4, the same-end products are 3 and 8 and the cross
                    // products are -6 and -4, so the range is -6 to 8.
                    upper = x1.compareValue(x2) >= 0 ? x1 : x2;
                    x1 = (RealValue)sumOp.combine(left.getUpperLimit(), right.getLowerLimit());
                    lower = x1;
                    x2 = (RealValue)sumOp.combine(left.getLowerLimit(), right.getUpperLimit());
                    if (x1.compareValue(x2) > 0) {
                        lower = x2;
                    }
                }
                return new LimitValue(lower, upper);
            }
        }
        if (simplify) {
            // A zero signum is resolved from the factor expression at the point, and if it stays
            // zero the result is UNDEFINED. With both signs nonzero, their product picks the
            // infinity: -1 and 1 give NEGATIVE_INFINITY.
            if (lhsSgn == 0) {
                lhsSgn = AdditiveExpr.resolveOrder(point, this.left);
                if (lhsSgn == 0) { // unresolved
                    return LimitValue.UNDEFINED;
                }
            }
            if (rhsSgn == 0) {
                rhsSgn = AdditiveExpr.resolveOrder(point, this.right);
                if (rhsSgn == 0) { // unresolved
                    return LimitValue.UNDEFINED;
                }
            }
            if (rhsSgn * lhsSgn >= 0) {
                return LimitValue.POSITIVE_INFINITY;
            }
            return LimitValue.NEGATIVE_INFINITY;
        }
        // Any case that neither returned above nor was flagged for the sign block ends here.
        return LimitValue.UNDEFINED;
    }

    @Override
    public Expr simplify() {
        return combineRule.reduce(left, right);
    }

    @Override
    protected Expr copyWith(Expr left, Expr right) {
        // Keeps both display flags, unlike the two-argument constructor.
        return new Product(left, right, implicit, fraction);
    }

    @Override
    public String getOperator() {
        // Implicit wins over fraction: with both true, the operator text is empty.
        return implicit ? "" : fraction ? TokenTable.dot.getText() : TokenTable.times.getText();
    }

    // operator precedence
    @Override
    public int getSeries() {
        // Implicit products get 140 and all others get 130, whatever fraction is.
        return implicit ? 140 : 130;
    }

    @Override
    public boolean isCommutative() {
        // Commutativity is reported only for implicit products, and associativity only for
        // dot-form products.
        return implicit;
    }

    @Override
    public boolean isAssociative() {
        return fraction;
    }

}
