/*
 * Exposes a node's children so Traversal can walk them without recursion.
 */
package us.evveno.android.mathml.traversal;

import java.util.List;

import us.evveno.android.layout.NodeLayout;

public interface BoxVisitor {
	List<? extends NodeLayout> getChildren();
}
