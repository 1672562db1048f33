package us.evveno.algebra.exprs;

import us.evveno.expr.Function;

/**
 * Adds nothing to Function; it only marks a type as Evaluable.
 */
public interface Evaluable extends Function {
}
