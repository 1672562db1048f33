/*
 * Base for one-operand functions, where each shared operation acts on the operand first and then
 * hands the result to a subclass hook. differentiate passes the operand's derivative to rebuild,
 * evaluateAt passes the operand's limit to evaluateWith, and substitution passes a changed operand
 * to wrapNew.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.display.BracketInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.UnaryNode;
import us.evveno.a.number.NumericValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

public abstract class UnaryFunction extends UnaryNode<Expr, NumericValue> implements Expr {

    public UnaryFunction(Expr operand) {
        super(operand);
    }

    public UnaryFunction(Expr operand, BracketInfo brackets) {
        super(operand, brackets);
    }

    @Override
    public us.evveno.expr.Expr substitute(SymbolRef var, us.evveno.expr.Expr expr) {
        // Both substitution entry points share substitute2.
        return this.substitute2(var, expr);
    }

    @Override
    public us.evveno.expr.Expr isNumeric() {
        return this.simplify();
    }

    @Override
    public Function evaluate(CalcContext context) {
        return this.evaluateRelation(context);
    }
    
    protected abstract Expr rebuild(Expr operand);

    protected abstract LimitValue evaluateWith(LimitValue operandValue, LimitPoint limitPoint) throws EvalException;

    protected abstract Expr wrapNew(Expr operand);

    @Override
    @SneakyThrows
    public Expr differentiate(SymbolRef var) {
        // A null operand throws EvalException, which SneakyThrows lets escape without a throws
        // clause.
        if (this.operand != null) {
            Expr operandDerivative = this.operand.differentiate(var);
            return this.rebuild(operandDerivative);
        }
        throw new EvalException();
    }

    @Override
    public LimitValue evaluateAt(LimitPoint limitPoint) throws EvalException {
        LimitValue operandValue = this.operand.evaluateAt(limitPoint);
        return this.evaluateWith(operandValue, limitPoint);
    }

    @Override
    public Expr substitute2(SymbolRef var, us.evveno.expr.Expr expr) {
        Expr substitution = this.operand.substitute2(var, expr);
        // Identity comparison: an unchanged operand returns this node, so untouched subtrees are
        // not rebuilt.
        return substitution != this.operand ? this.wrapNew(substitution) : this;
    }

    @Override
    public ExprType getType() {
        // Every subclass reports the Number type unless it overrides this.
        return ExprType.Number;
    }
}
