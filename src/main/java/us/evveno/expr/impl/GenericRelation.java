package us.evveno.expr.impl;

import us.evveno.display.FractionInfo;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.node.BinaryRelation;
import us.evveno.expr.node.BinaryRelationFactory;

/**
 * Difference of two operands that are neither numeric nor matrix expressions when parsed.
 * Evaluation evaluates both operands and subtracts the values through BinaryRelationFactory.
 */
public class GenericRelation extends GenericOperation
    implements BinaryRelation<Expr, Function> {

    public GenericRelation(Expr left, Expr right, FractionInfo context) {
        super(left, right, context);
    }

    @Override
    protected Expr combine(Expr lop, Expr rop) {
        return BinaryRelationFactory.create(lop, rop, context);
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
