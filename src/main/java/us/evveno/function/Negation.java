/*
 * Represents unary minus as an expression node and gives it numeric, symbolic and limit behaviour.
 * Direct evaluation goes through negateOp, which negates one numeric value. simplify and rebuild
 * both go through negateRule, which simplifies the operand first and keeps a Negation node only
 * when the result is not a number, a Term or a polynomial-like expression. Limit evaluation first
 * takes the operand's limit at the point and then negates that result, flipping ranges and growth.
 */
package us.evveno.function;

import us.evveno.display.BracketInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expression.parse.Growth;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.expr.node.UnaryNodeType;
import us.evveno.expr.node.UnaryTransform;
import us.evveno.a.number.NumericValue;
import us.evveno.algebra.poly.Polynomials;
import us.evveno.algebra.poly.Term;

/**
 * Arithmetical negation (unary) operation.
 */
public class Negation extends UnaryFunction implements UnaryNodeType<Expr, NumericValue> {

    /**
     * Stateless mapper shared by direct evaluation and by every limit case below; it only calls
     * negateValue on its single input.
     */
    public static final TermMapper negateOp = new TermMapper() {

        @Override
        public NumericValue mapTerm(NumericValue lhs) {
            return lhs.negateValue();
        }

    };

    public static final UnaryTransform<Expr> negateRule = new UnaryTransform<Expr>() {

        @Override
        public Expr apply(Expr arg) {
            // The operand is simplified before the type checks, so an operand that simplifies to
            // the number 3 yields -3 rather than a Negation node.
            Expr expr = arg.simplify();
            if (expr instanceof NumericValue) {
                return ((NumericValue)expr).negateValue();
            }
            if (expr instanceof Term) {
                return ((Term)expr).negated();
            }
            if (Polynomials.isPolynomialLike(expr)) {
                return Polynomials.asFraction(expr).negated().simplify();
            }
            // Reached only when no rule applies; the new node holds the already simplified
            // operand.
            return new Negation(expr);
        }

    };

    public Negation(Expr operand) {
        super(operand);
    }

    public Negation(Expr operand, BracketInfo info) {
        super(operand, info);
    }

    @Override
    public NumericValue evaluateRelation(CalcContext context) {
        return negateOp.create(operand, context);
    }

    @Override
    protected Expr rebuild(Expr argument) {
        return negateRule.apply(argument);
    }

    @Override
    public LimitValue evaluateAt(LimitPoint point) throws EvalException {
        return evaluateWith(operand.evaluateAt(point), point);
    }

    @Override
    protected LimitValue evaluateWith(LimitValue lhs, LimitPoint point) {
        if (lhs.isLimited()) {
            // A range is negated by swapping its ends: the range 1 to 3 becomes -3 to -1, so the
            // lower end stays below the upper one.
            return new LimitValue(negateOp.mapTerm(lhs.getUpperLimit()),
                negateOp.mapTerm(lhs.getLowerLimit()));
        }
        // An infinite value without growth data falls through to the plain single-value case at
        // the end.
        if (lhs.isInfinite()) {
            Growth gr = lhs.getGrowth();
            if (gr != null) {
                return new LimitValue(negateOp.mapTerm(lhs.getValue()), gr.negate());
            }
        }
        return new LimitValue(negateOp.mapTerm(lhs.getValue()));
    }

    @Override
    public Expr simplify() {
        return negateRule.apply(operand);
    }

    @Override
    protected Expr wrapNew(Expr newArg) {
        // Builds the node directly, without negateRule and without bracket info.
        return new Negation(newArg);
    }

    @Override
    public String getName() {
        return "-";
    }

    @Override
    public boolean isPrefix() {
        return true;
    }

}
