package us.evveno.algebra.poly;

import java.util.Set;

import us.evveno.algebra.Expr;
import us.evveno.expr.SymbolRef;
import us.evveno.algebra.function.Expression;
import us.evveno.function.VariableRef;
import us.evveno.a.number.RealNumber2;

/**
 * Every operation accepts any Algebraic operand, so implementations pick the operation by the
 * operand's runtime class.
 */
public interface Algebraic<T extends Algebraic<T>> extends Expression, Shareable<Algebraic<T>> {

    Algebraic<?> add(Algebraic<?> h1);

    T negated();

    Algebraic<?> subtract(Algebraic<?> h1);

    int degree();

    RealNumber2 numericValue(SymbolRef v1);

    Algebraic<?> multiply(Algebraic<?> h1);

    Algebraic<?> divide(Algebraic<?> h1);

    Algebraic<?> reduce();

    Algebraic<?> substituteExpr(SymbolRef v1, Expr e1);

    Set<VariableRef> variables();
}
