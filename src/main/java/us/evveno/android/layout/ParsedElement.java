/*
 * Groups an element's name, text, attributes and child layout nodes.
 */
package us.evveno.android.layout;

import java.util.List;

class ParsedElement {

	String name;
	String text;
	AttributeMap attributes;
	List<LayoutNode> children;
	
	
}
