package us.evveno.expr.impl;

import us.evveno.display.FractionInfo;
import us.evveno.display.TokenTable;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.node.Comparison;
import us.evveno.expr.node.ComparisonNodes;

/**
 * Quotient of two operands that are neither numeric nor matrix expressions when parsed.
 * Evaluation evaluates both operands and divides the values through ComparisonNodes.
 * As in the other quotients, the context's fraction flag selects the slash form.
 */
public class GenericComparison extends GenericOperation
    implements Comparison<Expr, Function> {
    protected boolean slash;

    public GenericComparison(Expr left, Expr right, FractionInfo context) {
        super(left, right, context);
        if (context != null) {
            this.slash = context.fraction;
        }
    }

    @Override
    protected Expr combine(Expr lop, Expr rop) {
        return ComparisonNodes.create(lop, rop, context);
    }

    @Override
    public String getOperator() {
        return slash ? TokenTable.slash.getText() : TokenTable.divideSign.getText();
    }

    @Override
    public int getSeries() {
        return slash ? 140 : 130;
    }

    @Override
    public boolean isStrict() {
        return slash;
    }
}
