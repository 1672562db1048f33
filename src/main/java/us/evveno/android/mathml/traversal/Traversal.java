/*
 * Walks a NodeLayout tree with an explicit stack instead of recursion, calling measure or
 * applyStyle on every node it reaches. Each stack frame holds a node and its live child iterator,
 * so a walk interrupted to descend resumes after the child it left at.
 */
package us.evveno.android.mathml.traversal;

import java.util.List;
import java.util.Stack;

import us.evveno.android.layout.LayoutNode;
import us.evveno.android.layout.MathStyle;
import us.evveno.android.layout.MeasureContext;
import us.evveno.android.layout.NodeLayout;

/**
 * Iterative post-order walks: children are handled before their parent.
 */
public class Traversal {
	public static void traverse(NodeLayout node, MeasureContext mc) {
		// Stack depth grows with tree depth, not with the number of nodes, because only one frame
		// per level is held.
		Stack<TraversalFrame> stack = new Stack<TraversalFrame>();
		if (node instanceof BoxVisitor) {
			// A root that is a BoxVisitor with an empty child list skips the inner loop and is
			// measured once, with a null parent.
			stack.push(TraversalFrame.of(node, ((BoxVisitor) node).getChildren().iterator()));
			while (!stack.isEmpty()) {
				TraversalFrame frame = stack.pop();
				boolean allDone = true;
				while (frame.second.hasNext()) {
					NodeLayout item = frame.second.next();
					boolean itemDone = true;
					if (item instanceof BoxVisitor) {
						List<? extends NodeLayout> children = ((BoxVisitor) item).getChildren();
						if (children.size() > 0) {
							itemDone = false;
							// The parent frame is pushed before the child frame so the stack pops
							// the child first. The parent then resumes with the same,
							// already-advanced iterator, so the child is not visited again.
							stack.push(frame);
							stack.push(TraversalFrame.of(item, children.iterator()));
							allDone = false;
							break;
						}
					}
					if (itemDone) {
						// Leaves, including BoxVisitors with no children, are measured with the
						// frame's node as parent. That node must be a LayoutNode, or the cast
						// throws ClassCastException.
						item.measure(mc, (LayoutNode) frame.first);
					}
				}
				if (allDone) {
					// A node with children is measured here only after its iterator is exhausted,
					// and always with a null parent. For a root R with a leaf A and a child B that
					// has a leaf C, the order is A, C, B, R.
					frame.first.measure(mc, null);
				}
			}
		}
		else {
			node.measure(mc, null);
		}
	}

	/**
	 * Mirrors the measure walk in the same order, but applyStyle takes no parent, so leaves and
	 * inner nodes are handled the same way.
	 */
	public static void traverse(NodeLayout node, MathStyle ms) {
		Stack<TraversalFrame> stack = new Stack<TraversalFrame>();
		if (node instanceof BoxVisitor) {
			stack.push(TraversalFrame.of(node, ((BoxVisitor) node).getChildren().iterator()));
			while (!stack.isEmpty()) {
				TraversalFrame frame = stack.pop();
				boolean allDone = true;
				while (frame.second.hasNext()) {
					NodeLayout item = frame.second.next();
					boolean itemDone = true;
					if (item instanceof BoxVisitor) {
						List<? extends NodeLayout> children = ((BoxVisitor) item).getChildren();
						if (children.size() > 0) {
							itemDone = false;
							stack.push(frame);
							stack.push(TraversalFrame.of(item, children.iterator()));
							allDone = false;
							break;
						}
					}
					if (itemDone) {
						item.applyStyle(ms);
					}
				}
				if (allDone) {
					frame.first.applyStyle(ms);
				}
			}
		}
		else {
			node.applyStyle(ms);
		}
	}
}
