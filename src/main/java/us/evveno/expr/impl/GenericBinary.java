package us.evveno.expr.impl;

import us.evveno.display.FractionInfo;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.node.BinaryExpression;
import us.evveno.expr.node.BinaryNodes;

/**
 * Sum of two operands that are neither numeric nor matrix expressions when parsed (symbols, calls).
 * Evaluation evaluates both operands and adds the values through BinaryNodes.
 */
public class GenericBinary extends GenericOperation
    implements BinaryExpression<Expr, Function> {

    public GenericBinary(Expr left, Expr right, FractionInfo context) {
        super(left, right, context);
    }

    @Override
    protected Expr combine(Expr lop, Expr rop) {
        return BinaryNodes.create(lop, rop, context);
    }

    @Override
    public String getOperator() {
        return "+";
    }

    @Override
    public int getSeries() {
        return 120;
    }
}
