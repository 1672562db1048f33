package us.evveno.expr;

/*
 * A mathematical figure, value or expression
 */
public interface Expr {
    /**
     * Text of the expression; linear: one line of plain text.
     */
    public String format3(boolean linear);

    public void appendTo(StringBuilder result, int parens);

    public boolean sameAs(Expr x);

    /**
     * Binding strength: an operand with a higher series than its operator needs no parentheses.
     */
    public int getSeries();

    public Expr substitute(SymbolRef symbol, Expr expr);

    public Function evaluate(CalcContext ctx);

    boolean isEquivalent(Expr x);

    public Expr isNumeric();

    public ExprType getType();

    @Override
    public String toString();
}
