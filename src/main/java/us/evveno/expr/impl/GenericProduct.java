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
import us.evveno.expr.node.BinaryProperties;
import us.evveno.expr.node.BinaryPropertyFactory;

/**
 * Product of two operands that are neither numeric nor matrix expressions when parsed.
 * Evaluation evaluates both operands and multiplies the values through BinaryPropertyFactory.
 * The flags follow the context as in the other products: implicit, and dot for the dot sign.
 */
public class GenericProduct extends BinaryOperation<Expr, Function>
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
    @SneakyThrows
    public Function evaluate(CalcContext ctx) {
        Function lv = left.evaluate(ctx);
        Function rv = right.evaluate(ctx);
        Expr node = BinaryPropertyFactory.create(lv, rv, context);
        if (node instanceof GenericProduct) {
            throw new EvalException("Invalid operands");
        }
        return node.evaluate(ctx);
    }

    @Override
    public Expr substitute(SymbolRef symbol, Expr expr) {
        Expr l = left.substitute(symbol, expr);
        Expr r = right.substitute(symbol, expr);
        return l != left || r != right ? BinaryPropertyFactory.create(l, r, context) : this;
    }

    @Override
    public Expr isNumeric() {
        Expr l = left.isNumeric();
        Expr r = right.isNumeric();
        return l != left || r != right ? BinaryPropertyFactory.create(l, r, context) : this;
    }

    @Override
    public ExprType getType() {
        return ExprType.Any;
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
