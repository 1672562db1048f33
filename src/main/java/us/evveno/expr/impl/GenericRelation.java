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
import us.evveno.expr.node.BinaryRelation;
import us.evveno.expr.node.BinaryRelationFactory;

/**
 * Difference of two operands that are neither numeric nor matrix expressions when parsed.
 * Evaluation evaluates both operands and subtracts the values through BinaryRelationFactory.
 */
public class GenericRelation extends BinaryOperation<Expr, Function>
    implements BinaryRelation<Expr, Function> {

    public GenericRelation(Expr left, Expr right, FractionInfo context) {
        super(left, right, context);
    }

    @Override
    @SneakyThrows
    public Function evaluate(CalcContext ctx) {
        Function lv = left.evaluate(ctx);
        Function rv = right.evaluate(ctx);
        Expr node = BinaryRelationFactory.create(lv, rv, context);
        if (node instanceof GenericRelation) {
            throw new EvalException("Invalid operands");
        }
        return node.evaluate(ctx);
    }

    @Override
    public Expr substitute(SymbolRef symbol, Expr expr) {
        Expr l = left.substitute(symbol, expr);
        Expr r = right.substitute(symbol, expr);
        return l != left || r != right ? BinaryRelationFactory.create(l, r, context) : this;
    }

    @Override
    public Expr isNumeric() {
        Expr l = left.isNumeric();
        Expr r = right.isNumeric();
        return l != left || r != right ? BinaryRelationFactory.create(l, r, context) : this;
    }

    @Override
    public ExprType getType() {
        return ExprType.Any;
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
