package us.evveno.algebra.exprs;

import us.evveno.expr.Function;

/**
 * Adds nothing to Function; it only marks a type as Evaluable (T: the kind of its values).
 */
public interface Evaluable<T> extends Function {
}
