/*
 * Wraps an arbitrary expression so it can sit in the tree as a symbol named by the expression's
 * text. Evaluation, differentiation, limits and formatting pass straight to the wrapped
 * expression, while equality, hashing and ordering come from the name. Substitution and
 * simplification rewrap any result that is not already a variable reference or a number.
 */
package us.evveno.algebra.poly;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolKind;
import us.evveno.expr.SymbolRef;
import us.evveno.function.Expr;
import us.evveno.function.VariableRef;
import us.evveno.expr.matrix.MatrixOps;
import us.evveno.a.number.NumericValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

public class SubstituteExpression extends VariableRef {
   protected Expr expr;

public SubstituteExpression(Expr expr) {
    // The name is taken once from expr.toString(); hashCode and compareWith use only this name.
    super(expr.toString(), null);
    this.expr = expr;
}

@Override
public us.evveno.expr.Expr substitute(SymbolRef symbol, us.evveno.expr.Expr value) {
    return substitute2(symbol, value);
}

@Override
public NumericValue evaluateRelation(CalcContext engine_) {
    return expr.evaluateRelation(engine_);
}

@Override
public Function evaluate(CalcContext engine_) {
    return evaluateRelation(engine_);
}

@Override
public Expr differentiate(SymbolRef symbol) {
    return expr.differentiate(symbol);
}

@Override
public LimitValue evaluateAt(LimitPoint point_) throws EvalException {
    return expr.evaluateAt(point_);
}

@Override
public Expr simplify() {
    var simplified = expr.simplify();
    return simplified instanceof VariableRef || simplified instanceof NumericValue ? simplified : new SubstituteExpression(simplified);
}

@Override
public Expr substitute2(SymbolRef symbol, us.evveno.expr.Expr value) {
    Expr result = this;
    // A match on this very wrapper replaces it whole with the scalar form of value; otherwise the
    // substitution is pushed into the wrapped expression.
    if(equalsSymbol(symbol)) result = MatrixOps.toScalarExpression(value);
    else {
        var substituted = expr.substitute2(symbol, value);
        // Reference inequality is the change test, so an unchanged substitution returns this same
        // object without simplifying or rewrapping.
        if(substituted != expr) {
            substituted = substituted.simplify();
            result = substituted instanceof VariableRef || substituted instanceof NumericValue ? substituted : new SubstituteExpression(substituted);
        }
    }

    return result;
}

@Override
public us.evveno.expr.Expr isNumeric() {
    return simplify();
}

@Override
public int getSeries() {
    return expr.getSeries();
}

@Override
public SymbolKind getFormula() {
    return SymbolKind.Substitute;
}

@Override
public String format3(boolean plain_) {
    return expr.format3(plain_);
}

@Override
public void appendTo(StringBuilder buffer_, int precedence_) {
    expr.appendTo(buffer_, precedence_);
}

@Override
protected boolean equalsSymbol(SymbolRef symbol) {
    var result = false;
    if(symbol instanceof SubstituteExpression) {
        var other = (SubstituteExpression)symbol;
        // Two wrappers match only when both the names and the wrapped expressions (by sameAs)
        // agree; any other SymbolRef kind never matches.
        result = name.equals(other.name) && expr.sameAs(other.expr);
    }

    return result;
}

@Override
public boolean isEquivalent(us.evveno.expr.Expr other) {
    return other instanceof SubstituteExpression ? expr.isEquivalent(((SubstituteExpression)other).expr) : false;
}

@Override
public int hashCode() {
    return name.hashCode();
}

@Override
public int compareWith(SymbolRef symbol) {
    // Wrappers order among themselves by name; against other symbol kinds the SymbolKind order
    // decides, with this side always Substitute.
    return symbol instanceof SubstituteExpression ? name.compareTo(((SubstituteExpression)symbol).name) : getFormula().compareTo(symbol.getFormula());
}

@Override
public int compareTo(Object o_) {
    // The cast throws ClassCastException for an argument that is not a SymbolRef.
    return compareWith((SymbolRef)o_);
}

public Expr getExpr() {
    return expr;
}
}
