package us.evveno.expr.impl;

import lombok.SneakyThrows;
import us.evveno.display.FractionInfo;
import us.evveno.display.TokenTable;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.BinaryOperation;
import us.evveno.expr.node.Comparison;
import us.evveno.expr.node.ComparisonNodes;

/**
 * Quotient of two operands that are neither numeric nor matrix expressions when parsed.
 * Evaluation evaluates both operands and divides the values through ComparisonNodes.
 * As in the other quotients, the context's fraction flag selects the slash form.
 */
public class GenericComparison extends BinaryOperation<Expr, Function>
    implements Comparison<Expr, Function> {
    protected boolean slash;

    public GenericComparison(Expr left, Expr right, FractionInfo context) {
        super(left, right, context);
        if (context != null) {
            this.slash = context.fraction;
        }
    }

    @Override
    @SneakyThrows
    public Function evaluate(CalcContext ctx) {
        Function lv = left.evaluate(ctx);
        Function rv = right.evaluate(ctx);
        Expr node = ComparisonNodes.create(lv, rv, context);
        if (node instanceof GenericComparison) {
            throw new EvalException("Invalid operands");
        }
        return node.evaluate(ctx);
    }

    @Override
    public Expr substitute(SymbolRef symbol, Expr expr) {
        Expr l = left.substitute(symbol, expr);
        Expr r = right.substitute(symbol, expr);
        return l != left || r != right ? ComparisonNodes.create(l, r, context) : this;
    }

    @Override
    public Expr isNumeric() {
        Expr l = left.isNumeric();
        Expr r = right.isNumeric();
        return l != left || r != right ? ComparisonNodes.create(l, r, context) : this;
    }

    @Override
    public ExprType getType() {
        return ExprType.Any;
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
