/*
 * Models the two truth values as shared constants that act both as propositions and as functions.
 * Evaluation, substitution and simplification all return the same instance, so a constant is a
 * fixed point of every rewrite. When a number is needed, TRUE becomes one and FALSE zero, and
 * equality, similarity and hashing compare only the wrapped flag.
 */
package us.evveno.a.number;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.Proposition;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.matrix.Expression;
import us.evveno.expr.matrix.ScalarExpr;

public class BooleanConstant implements Proposition, Function {
    /**
     * The constructor is private, so these two are the only instances, and the identity check in
     * getValue depends on that.
     */
    public static final BooleanConstant FALSE = new BooleanConstant(false);
    public static final BooleanConstant TRUE = new BooleanConstant(true);

    protected boolean value;

    private BooleanConstant(boolean value) {
        this.value = value;
    }

    @Override
    public BooleanConstant evaluateRelation(CalcContext context) {
        return this;
    }

    /**
     * A constant holds no symbols, so substitution ignores both arguments and returns this
     * unchanged.
     */
    public BooleanConstant evaluateWith(SymbolRef ref, Expr expr) {
        return this;
    }

    public BooleanConstant simplified() {
        return this;
    }

    @Override
    public Expr isNumeric() {
        return simplified();
    }

    @Override
    public Proposition normalize() {
        return simplified();
    }

    @Override
    public Proposition substitute2(SymbolRef symbol, Expr value) {
        return evaluateWith(symbol, value);
    }

    @Override
    public Expr substitute(SymbolRef symbol, Expr value) {
        return evaluateWith(symbol, value);
    }

    @Override
    public Function evaluate(CalcContext context) {
        return evaluateRelation(context);
    }

    @Override
    public ExprType getType() {
        return ExprType.Boolean;
    }

    @Override
    public int getSeries() {
        return 200;
    }

    @Override
    public String toString() {
        return format3(false);
    }

    @Override
    public String format3(boolean unicode) {
        return Boolean.toString(value);
    }

    @Override
    public void appendTo(StringBuilder buffer, int outerPrecedence) {
        // StringBuilder.append(boolean) writes true or false, matching format3; the precedence is
        // ignored because a bare word never needs parentheses.
        buffer.append(value);
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof BooleanConstant) && sameValue((BooleanConstant) obj);
    }

    @Override
    public boolean sameAs(Expr expr) {
        return (expr instanceof BooleanConstant) && sameValue((BooleanConstant) expr);
    }

    @Override
    public boolean isEquivalent(Expr expr) {
        return (expr instanceof BooleanConstant) && sameValue((BooleanConstant) expr);
    }

    protected boolean sameValue(BooleanConstant constant) {
        return value == constant.value;
    }

    @Override
    public int hashCode() {
        // These are the same values Boolean.hashCode uses, so a constant hashes like its wrapped
        // flag.
        return value ? 1231 : 1237;
    }

    @Override
    public NumericValue getValue()  {
        // TRUE yields IntValue.ONE and FALSE yields IntValue.ZERO, which getFormula then wraps as
        // a scalar.
        return this == TRUE ? IntValue.ONE : IntValue.ZERO;
    }

    @Override
    public Expression getFormula() {
        return new ScalarExpr(getValue());
    }

    public boolean booleanValue() {
        return value;
    }
}
