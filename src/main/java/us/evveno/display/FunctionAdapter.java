/*
 * A derivative function node that can be rebuilt around a new operand, each time reusing its
 * variable and bracket info. wrap builds a DerivativeFunction. toNode builds an AngleFunction with
 * a false flag. toExpression first wraps the matrix delegate in ExpressionWrapper, builds a
 * DerivativeFunction on it, and lifts that into a ScalarExpr.
 */
package us.evveno.display;

import us.evveno.expr.SymbolRef;
import us.evveno.function.AngleFunction;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.DerivativeFunction;
import us.evveno.function.Expr;
import us.evveno.function.ExpressionWrapper;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.matrix.MatrixUnary;
import us.evveno.expr.matrix.ScalarExpr;

/**
 * Extends a function node implementation to support conversion
 * to other expression types. 
 */
class FunctionAdapter extends DerivativeFunction implements ExprConverter {
    BracketInfo info;

    public FunctionAdapter(Expr function, SymbolRef variable, BracketInfo info) {
        super(function, variable);
        this.info = info;
    }

    /**
     * secondOrder is assigned only after the three-argument constructor and its super call have
     * run.
     */
    public FunctionAdapter(Expr function, SymbolRef variable, boolean secondOrder, BracketInfo info) {
        this(function, variable, info);
        this.secondOrder = secondOrder;
    }

    @Override
    public Expr getLeft() {
        return operand;
    }

    /**
     * A derivative has a single operand, so there is no right side and callers get null.
     */
    @Override
    public Expr getRight() {
        return null;
    }
    
    /**
     * Each conversion keeps variable and info; the derivatives keep the order (f' or f'').
     */
    @Override
    public Expr wrap(Expr left) {
        return new DerivativeFunction(left, variable, secondOrder, info);
    }

    @Override
    public Expr toNode(DelegatingExpr delegate) {
        return new AngleFunction(delegate, variable, false, info);
    }

    @Override
    public MatrixExpr toExpression(MatrixUnary delegate) {
        return new ScalarExpr(
                new DerivativeFunction(
                        new ExpressionWrapper(delegate), variable, secondOrder, info));
    }

    /**
     * Reported as not constant for any operand.
     */
    @Override
    public boolean isConstant() {
        return false;
    }

}
