package us.evveno.expr.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.SymbolRef;

/**
 * An expression whose value is a matrix or a vector.
 */
public interface MatrixExpr extends Expr {

    /**
     * Reduces the expression to a concrete matrix or vector value.
     */
    Expression evaluateRelation(CalcContext ctx);

    /**
     * Substitution keeps the matrix type, so callers need no cast.
     */
    MatrixExpr substitute2(SymbolRef variable, Expr value);

    MatrixExpr derivative();

    Expression derivativeValue();

}
