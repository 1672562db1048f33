/*
 * Subtype of BinaryNode that adds no methods of its own.
 */
package us.evveno.expr.node;

import us.evveno.expr.Expr;
import us.evveno.expr.Function;

public interface BinaryNodeKind<E extends Expr, V extends Function>
    extends BinaryNode<E, V> {
}
