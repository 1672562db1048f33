/*
 * Represents a unary plus that leaves its operand unchanged on every path. Evaluation returns the
 * operand's number as is, a limit passes through unchanged, and simplifying or rebuilding returns
 * the simplified operand, so the plus node disappears.
 */
package us.evveno.function;

import us.evveno.display.BracketInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.expr.node.UnaryNodeType;
import us.evveno.expr.node.UnaryTransform;
import us.evveno.a.number.NumericValue;

/**
 * Arithmetical identity operation.
 */
public class UnaryPlus extends UnaryFunction implements UnaryNodeType<Expr, NumericValue> {

    public static final TermMapper identityOp = new TermMapper() {

        @Override
        public NumericValue mapTerm(NumericValue lhs) {
            return lhs;
        }

    };

    public static final UnaryTransform<Expr> identityRule = new UnaryTransform<Expr>() {

        @Override
        public Expr apply(Expr operand) {
            return operand.simplify();
        }

    };

    /**
     * The only constructor, so each node carries bracket info.
     */
    public UnaryPlus(Expr operand, BracketInfo info) {
        super(operand, info);
    }

    @Override
    public NumericValue evaluateRelation(CalcContext context) {
        return identityOp.create(operand, context);
    }

    @Override
    protected Expr rebuild(Expr argument) {
        return identityRule.apply(argument);
    }

    @Override
    protected LimitValue evaluateWith(LimitValue lhs, LimitPoint point) {
        return lhs;
    }

    @Override
    public Expr simplify() {
        return identityRule.apply(operand);
    }

    /**
     * Returns the new argument itself instead of a node, so any rebuild through this path drops
     * the plus sign.
     */
    @Override
    protected Expr wrapNew(Expr newArg) {
        // unary plus can be removed
        return newArg;
    }

    @Override
    public String getName() {
        return "+";
    }

    @Override
    public boolean isPrefix() {
        return true;
    }

}
