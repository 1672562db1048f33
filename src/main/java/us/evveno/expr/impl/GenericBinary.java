package us.evveno.expr.impl;

import lombok.SneakyThrows;
import us.evveno.display.FractionInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.BinaryExpression;
import us.evveno.expr.node.BinaryNodes;
import us.evveno.expr.node.BinaryOperation;

/**
 * Sum of two operands that are neither numeric nor matrix expressions when parsed (symbols, calls).
 * Evaluation evaluates both operands and adds the values through BinaryNodes.
 */
public class GenericBinary extends BinaryOperation<Expr, Function>
    implements BinaryExpression<Expr, Function> {

    public GenericBinary(Expr left, Expr right, FractionInfo context) {
        super(left, right, context);
    }

    @Override
    @SneakyThrows
    public Function evaluate(CalcContext ctx) {
        Function lv = left.evaluate(ctx);
        Function rv = right.evaluate(ctx);
        Expr node = BinaryNodes.create(lv, rv, context);
        if (node instanceof GenericBinary) {
            throw new EvalException("Invalid operands");
        }
        return node.evaluate(ctx);
    }

    @Override
    public Expr substitute(SymbolRef symbol, Expr expr) {
        Expr l = left.substitute(symbol, expr);
        Expr r = right.substitute(symbol, expr);
        return l != left || r != right ? BinaryNodes.create(l, r, context) : this;
    }

    @Override
    public Expr isNumeric() {
        Expr l = left.isNumeric();
        Expr r = right.isNumeric();
        return l != left || r != right ? BinaryNodes.create(l, r, context) : this;
    }

    @Override
    public ExprType getType() {
        return ExprType.Any;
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
