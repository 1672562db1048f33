/*
 * Pairs a node with the iterator over its remaining children, so Traversal can pause that node's
 * walk and later resume it where it stopped.
 */
package us.evveno.android.mathml.traversal;

import android.util.Pair;

import java.util.Iterator;

import us.evveno.android.layout.NodeLayout;

class TraversalFrame extends Pair<NodeLayout, Iterator<? extends NodeLayout>> {

	public TraversalFrame(NodeLayout child, Iterator<? extends NodeLayout> iter) {
		super(child, iter);
	}

	public static TraversalFrame of(NodeLayout child, Iterator<? extends NodeLayout> iter) {
		return new TraversalFrame(child, iter);
	}
}
