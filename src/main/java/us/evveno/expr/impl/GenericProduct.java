package us.evveno.expr.impl;

import us.evveno.display.FractionInfo;
import us.evveno.display.TokenTable;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.node.BinaryProperties;
import us.evveno.expr.node.BinaryPropertyFactory;

/**
 * Product of two operands that are neither numeric nor matrix expressions when parsed.
 * Evaluation evaluates both operands and multiplies the values through BinaryPropertyFactory.
 * The flags follow the context as in the other products: implicit, and dot for the dot sign.
 */
public class GenericProduct extends GenericOperation
    implements BinaryProperties<Expr, Function> {
    protected boolean implicit, alternate;

    public GenericProduct(Expr left, Expr right, FractionInfo context) {
        super(left, right, context);
        if (context != null) {
            this.implicit = context.implicit;
            this.alternate = context.dot;
        }
    }

    @Override
    protected Expr combine(Expr lop, Expr rop) {
        return BinaryPropertyFactory.create(lop, rop, context);
    }

    @Override
    public String getOperator() {
        return implicit ? "" : alternate ? TokenTable.dot.getText() : TokenTable.times.getText();
    }

    @Override
    public int getSeries() {
        return implicit ? 140 : 130;
    }

    @Override
    public boolean isCommutative() {
        return implicit;
    }

    @Override
    public boolean isAssociative() {
        return alternate;
    }
}
