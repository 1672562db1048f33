/*
 * Source of equality relations, built from one expression or as a default.
 */
package us.evveno.expr;


public interface RelationFactory {
    public EqualsRelation createRelation(us.evveno.function.Expr exp);

    public EqualsRelation defaultRelation();
}
