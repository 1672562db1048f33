/*
 * An empty interface: implementing it adds a type but no methods.
 */
package us.evveno.expr.node;

public interface Marker {
}
