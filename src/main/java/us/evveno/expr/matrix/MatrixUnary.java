/*
 * Base for unary matrix functions. evaluateRelation, derivativeValue and derivative each check the
 * argument, produce the argument's matching form and pass it to an abstract hook that subclasses
 * implement. The generic Expr methods substitute, evaluate and isNumeric route to substitute2,
 * evaluateRelation and derivative.
 */
package us.evveno.expr.matrix;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.ExprType;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.FunctionNode;
import us.evveno.display.ExprInfo;

/**
 * Unary function applied to a matrix argument.
 */
public abstract class MatrixUnary extends FunctionNode<MatrixExpr, Expression> implements MatrixExpr {

    public MatrixUnary(String name, MatrixExpr argument) {
        super(name, argument);
    }

    public MatrixUnary(String name, MatrixExpr argument, ExprInfo info) {
        super(name, argument, info);
    }

    @Override
    @SneakyThrows
    public Expression evaluateRelation(CalcContext ctx) {
        // A missing argument raises EvalException, thrown unchecked through SneakyThrows, so
        // callers need not declare it.
        if (argument == null) throw new EvalException();
        return computeValue(argument.evaluateRelation(ctx));
    }

    @Override
    @SneakyThrows
    public Expression derivativeValue() {
        if (argument == null) throw new EvalException();
        return computeValue(argument.derivativeValue());
    }

    @Override
    @SneakyThrows
    public MatrixExpr derivative() {
        if (argument == null) throw new EvalException();
        return computeExpr(argument.derivative());
    }

    @Override
    public MatrixExpr substitute2(SymbolRef name, Expr value) {
        MatrixExpr arg = argument.substitute2(name, value);
        // Identity comparison: when substitution leaves the argument object unchanged, this same
        // node is returned instead of a new wrapper.
        return arg != argument ? wrapExpr(arg) : this;
    }

    protected abstract Expression computeValue(Expression arg) throws EvalException;

    protected abstract MatrixExpr computeExpr(MatrixExpr arg) throws EvalException;

    /**
     * Builds a new node of the subclass's own kind around a substituted argument. computeValue and
     * computeExpr instead produce results from an argument that has already been processed.
     */
    protected abstract MatrixExpr wrapExpr(MatrixExpr arg);

    @Override
    public ExprType getType() {
        return ExprType.Matrix;
    }

    @Override
    public Expr substitute(SymbolRef name, Expr value) {
        return substitute2(name, value);
    }

    @Override
    public Function evaluate(CalcContext ctx) {
        return evaluateRelation(ctx);
    }

    @Override
    public Expr isNumeric() {
        return derivative();
    }
}
