package us.evveno.expr.impl;

import lombok.SneakyThrows;
import us.evveno.display.FractionInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.BinaryOperation;

/**
 * Base of the operations on two operands that are neither numeric nor matrix expressions when
 * parsed. Evaluation evaluates both operands and joins the values through the node factory of
 * the operation (combine).
 */
public abstract class GenericOperation extends BinaryOperation<Expr, Function> {

    public GenericOperation(Expr left, Expr right, FractionInfo context) {
        super(left, right, context);
    }

    /**
     * Builds the node of this operation for the two operands through the operation's factory.
     */
    protected abstract Expr combine(Expr lop, Expr rop);

    @Override
    public Function evaluate(CalcContext ctx) {
        Function lv = left.evaluate(ctx);
        Function rv = right.evaluate(ctx);
        return evaluateNode(this, combine(lv, rv), ctx, "Invalid operands");
    }

    /**
     * Evaluates the node a factory built from evaluated operands. A node of the same class as
     * the generic node it came from means the values fit no operation: EvalException.
     */
    @SneakyThrows
    static Function evaluateNode(Expr generic, Expr node, CalcContext ctx, String message) {
        if (generic.getClass().isInstance(node)) {
            throw new EvalException(message);
        }
        return node.evaluate(ctx);
    }

    @Override
    public Expr substitute(SymbolRef symbol, Expr expr) {
        Expr l = left.substitute(symbol, expr);
        Expr r = right.substitute(symbol, expr);
        return l != left || r != right ? combine(l, r) : this;
    }

    @Override
    public Expr isNumeric() {
        Expr l = left.isNumeric();
        Expr r = right.isNumeric();
        return l != left || r != right ? combine(l, r) : this;
    }

    @Override
    public ExprType getType() {
        return ExprType.Any;
    }
}
