/*
 * Base for two-operand expression nodes: each generic operation works on left and then right, and
 * hands the two results to a hook the subclass supplies. differentiate passes both derivatives to
 * combine, evaluateAt passes both limits to limitBinary, and substitute2 passes both substituted
 * operands to copyWith. substitute, evaluate and isNumeric only forward to substitute2,
 * evaluateRelation and simplify, and every node reports ExprType.Number.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.BinaryOperation;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.a.number.NumericValue;
import us.evveno.display.FractionInfo;

public abstract class BinaryNode extends BinaryOperation<Expr, NumericValue> implements Expr {
    @Override
    public us.evveno.expr.Expr substitute(SymbolRef var, us.evveno.expr.Expr with) {
        return substitute2(var, with);
    }

    @Override
    public us.evveno.expr.Expr isNumeric() {
        return simplify();
    }

    @Override
    public Function evaluate(CalcContext context) {
        return evaluateRelation(context);
    }

    public BinaryNode(Expr left, Expr right)
    {
        super(left, right);
    }

    public BinaryNode(Expr left, Expr right, FractionInfo info)
    {
        super(left, right, info);
    }

    @Override
    public Expr differentiate(SymbolRef var) {
        Expr v = left.differentiate(var);
        Expr w = right.differentiate(var);
        return combine(v, w);
    }

    @Override
    public LimitValue evaluateAt(LimitPoint limit) throws EvalException {
        LimitValue lhs = left.evaluateAt(limit);
        LimitValue rhs = right.evaluateAt(limit);
        return limitBinary(lhs, rhs, limit);
    }

    @Override
    public Expr substitute2(final SymbolRef var, final us.evveno.expr.Expr with) {
        final Expr a = left.substitute2(var, with);
        final Expr b = right.substitute2(var, with);
        // The node itself is returned when neither operand changed by reference, so a substitution
        // that touches nothing allocates nothing and callers can compare identities.
        return (a != left || b != right) ? copyWith(a, b) : this;
    }

    @Override
    public ExprType getType() {
        return ExprType.Number;
    }

    protected abstract LimitValue limitBinary(LimitValue lhs, LimitValue rhs, LimitPoint limit) throws EvalException;

    protected abstract Expr combine(Expr lhs, Expr rhs);

    protected abstract Expr copyWith(Expr lhs, Expr rhs);
}
