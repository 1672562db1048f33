/*
 * Negation node for an operand of no settled kind. evaluate computes the operand's value, has
 * UnaryNodeFactory build a typed node from it, and evaluates that node. substitute and isNumeric
 * rebuild through the same factory only when the operand changes.
 */
package us.evveno.expr.impl;

import us.evveno.display.BracketInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.UnaryNode;
import us.evveno.expr.node.UnaryNodeFactory;
import us.evveno.expr.node.UnaryNodeType;

/**
 * Negation of an operand that is neither numeric nor matrix expression when parsed.
 * Evaluation evaluates the operand and negates the value through UnaryNodeFactory.
 */
public class GenericUnary extends UnaryNode<Expr, Function>
    implements UnaryNodeType<Expr, Function> {

    public GenericUnary(Expr operand, BracketInfo context) {
        super(operand, context);
    }

    @Override
    public Function evaluate(CalcContext ctx) {
        Function value = operand.evaluate(ctx);
        Expr node = UnaryNodeFactory.create(value, context);
        // If the factory hands back another GenericUnary, no typed negation fits the value, and
        // evaluateNode throws EvalException instead of evaluating it.
        return GenericOperation.evaluateNode(this, node, ctx, "Invalid operand");
    }

    @Override
    public Expr substitute(SymbolRef symbol, Expr expr) {
        Expr op = operand.substitute(symbol, expr);
        // Reference comparison: an unchanged operand keeps this very node, so untouched subtrees
        // are shared rather than copied.
        return op != operand ? UnaryNodeFactory.create(op, context) : this;
    }

    @Override
    public Expr isNumeric() {
        Expr op = operand.isNumeric();
        return op != operand ? UnaryNodeFactory.create(op, context) : this;
    }

    @Override
    public ExprType getType() {
        return ExprType.Any;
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
