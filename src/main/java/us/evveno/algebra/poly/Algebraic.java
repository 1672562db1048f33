/*
 * Declares the arithmetic, substitution, degree and variable queries that algebraic expressions
 * provide. T is the implementing type and is what negated returns; the other operations may return
 * any Algebraic.
 */
package us.evveno.algebra.poly;

import java.util.Set;

import us.evveno.expr.Expr;
import us.evveno.expr.SymbolRef;
import us.evveno.function.VariableRef;
import us.evveno.a.number.RealValue;

public interface Algebraic<T extends Algebraic<T>> extends us.evveno.function.Expr, Shareable<Algebraic<T>> {

    Algebraic<?> add(Algebraic<?> h1);

    T negated();

    Algebraic<?> subtract(Algebraic<?> h1);

    int degree();

    RealValue numericValue(SymbolRef v1);

    Algebraic<?> multiply(Algebraic<?> h1);

    Algebraic<?> divide(Algebraic<?> h1);

    Algebraic<?> reduce();

    Algebraic<?> substituteExpr(SymbolRef v1, Expr e1);

    Set<VariableRef> variables();
}
