package us.evveno.expr;

import us.evveno.expr.function.NumericExpr;

/**
 * Both methods yield EqualsRelation, so every produced relation uses "=".
 */
public interface RelationFactory {
    public EqualsRelation createRelation(NumericExpr exp);

    public EqualsRelation defaultRelation();
}
