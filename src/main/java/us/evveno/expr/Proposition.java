package us.evveno.expr;

import us.evveno.a.number.BooleanConstant;

/*
 * Mathematical statement that is true (or false)
 */
public interface Proposition extends Expr {
    public Proposition substitute2(SymbolRef symbol, Expr expr);

    public BooleanConstant evaluateRelation(CalcContext ctx);

    /**
     * Implementations may return themselves unchanged, as RelationChain does.
     */
    public Proposition normalize();
 }
