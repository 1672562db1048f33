/*
 * Wraps a matrix expression in display brackets taken from a BoundedInfo style and forwards every
 * evaluation and rewrite to the inner expression. The brackets only affect formatting. format3
 * uses the style's open and close text, while appendTo falls back to plain parentheses when
 * precedence requires them.
 */
package us.evveno.expr.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.DelegatingNode;
import us.evveno.display.BoundedInfo;

public class Grouped extends DelegatingNode<MatrixExpr> implements MatrixExpr {

    private String open, close;
    private BoundedInfo style;

    public Grouped(MatrixExpr inner, BoundedInfo style) {
        super(inner);
        this.open = style.leftText;
        this.close = style.rightText;
        this.style = style;
    }

    @Override
    public Expression evaluateRelation(CalcContext ctx) {
        return inner.evaluateRelation(ctx);
    }

    @Override
    public Expression derivativeValue() {
        return inner.derivativeValue();
    }

    /**
     * derivative and substitute2 return the inner results unwrapped, so the brackets are dropped
     * from rewritten expressions.
     */
    @Override
    public MatrixExpr derivative() {
        return inner.derivative();
    }

    @Override
    public MatrixExpr substitute2(SymbolRef name, Expr value) {
        return inner.substitute2(name, value);
    }

    @Override
    public int getSeries() {
        // 190 is above Power's 180, so Power writes a Grouped base without adding parentheses.
        return 190;
    }

    @Override
    public ExprType getType() {
        return ExprType.Matrix;
    }

    @Override
    public String format3(boolean ascii) {
        return open + inner.format3(ascii) + close;
    }

    @Override
    public void appendTo(StringBuilder sb, int series) {
        // When the inner node binds at least as tightly as the caller requires, it is written
        // bare. Otherwise it gets ordinary parentheses, not the style's brackets, and is appended
        // inside them at precedence 0.
        if (inner.getSeries() >= series) inner.appendTo(sb, series);
        else {
            sb.append("(");
            inner.appendTo(sb, 0);
            sb.append(")");
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Grouped ? equalsDelegate((Grouped) other) : false;
    }

    @Override
    public boolean sameAs(Expr other) {
        return other instanceof Grouped ? equalsDelegate((Grouped) other) : false;
    }

    public String getOpen() {
        return open;
    }

    public String getClose() {
        return close;
    }

    public BoundedInfo getStyle3() {
        return style;
    }
}
