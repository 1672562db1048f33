/*
 * Attributes for an enclosing node, namely the set of strokes to draw; a null set draws none.
 */
package us.evveno.android.layout;

import java.util.EnumSet;

public class NotationStyle extends StyleAttributes {	
	public EnumSet<Notation> notations;
}
