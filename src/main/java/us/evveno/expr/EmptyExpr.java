/*
 * Placeholder for a missing operand that prints "?" when unfilled and nothing when filled.
 * evaluate, evaluateRelation, differentiate and evaluateAt all throw EvalException, while
 * substitute and simplify return a placeholder again. All placeholders compare equal and share one
 * hash code, whatever their filled flag or metadata.
 */
package us.evveno.expr;

import lombok.SneakyThrows;
import us.evveno.display.Displayable;
import us.evveno.display.Info;
import us.evveno.display.ParseInfo;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.a.number.NumericValue;

public class EmptyExpr implements us.evveno.function.Expr, Displayable {
    protected Info meta;
    protected boolean filled;

    public EmptyExpr() {
    }

    public EmptyExpr(boolean filled) {
        this.filled = filled;
    }

    public EmptyExpr(Info meta) {
        this.meta = meta;
    }

    // calculation

    public Expr substitute(SymbolRef symbol, Expr expr) {
        return substitute2(symbol, expr);
    }

    public Function evaluate(CalcContext ctx) {
        return evaluateRelation(ctx);
    }

    @SneakyThrows
    public NumericValue evaluateRelation(CalcContext ctx) {
        // SneakyThrows lets the checked EvalException escape although the signature declares none;
        // evaluate reaches this path as well.
        throw new EvalException("Empty expression");
    }

    @SneakyThrows
    public us.evveno.function.Expr differentiate(SymbolRef var) {
        throw new EvalException("Empty expression");
    }

    public LimitValue evaluateAt(LimitPoint point) throws EvalException {
        throw new EvalException("Empty expression");
    }

    public Expr isNumeric() {
        return simplify();
    }

    // meta
    public int getSeries() {
        return 200;
    }

    public ExprType getType() {
        return ExprType.Number;
    }

    // output

    public String toString() {
        return format3(false);
    }

    public String format3(boolean linear) {
        return filled ? "" : "?";
    }

    /**
     * Appends nothing, whether or not the placeholder is filled.
     */
    public void appendTo(StringBuilder result, int parens) {
    }

    // comparison

    public boolean equals(Object x) {
        return x instanceof EmptyExpr;
    }

    public boolean sameAs(Expr x) {
        return x instanceof EmptyExpr;
    }

    public boolean isEquivalent(Expr x) {
        return x instanceof EmptyExpr;
    }

    public int hashCode() {
        // A fixed value keeps hashing consistent with equals, which matches every EmptyExpr.
        return 5327;
    }

    // annotation

    public boolean isFilled() {
        return filled;
    }

    public Info getMeta() {
        return meta;
    }

    public ParseInfo getParseInfo() {
        return getMeta();
    }

    public us.evveno.function.Expr substitute2(SymbolRef symbol, Expr expr) {
        // A placeholder carrying metadata is replaced by a copy without it that keeps the filled
        // flag; without metadata the same object comes back.
        return meta != null ? new EmptyExpr(filled) : this;
    }

    public us.evveno.function.Expr simplify() {
        return meta != null ? new EmptyExpr(filled) : this;
    }
}
