/*
 * Builds a row made of the opening operator, then either a single child or an inner row of
 * children interleaved with separator operators, then the closing operator. When the inherited
 * cursor range is fenced, the constructor gives both fence operators their own cursor ranges. It
 * also gives them the default colour when no colour is set and the range calls for it. In that
 * same fenced case, each separator gets a range spanning the gap between its neighbours.
 */
package us.evveno.android.layout;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.layout.text.BoxList;

public class RowWithSeparators extends RowBox {
	
	private MOperator first;
	private MOperator last;
	private RowBox separatorRow;
	
	public RowWithSeparators(RowAttributes style, List<LayoutNode> fences, MOperator first, MOperator last, String separators, OperatorDictionary dict)
	{
		super(style);
		this.first = first;
		this.last = last;
		children = new ArrayList<LayoutNode>();
		children.add(first);
		if (fences.size() > 1) {
			separatorRow = new RowBox(new RowAttributes());
			separatorRow.children = new ArrayList<LayoutNode>();
			// A null string defaults to a single comma, and spaces are stripped, so ", ;" becomes
			// ",;".
			if (separators == null) {
				separators = ",";
			} else {
				separators = separators.replace(" ", "");
			}
			for (int i = 0; i < fences.size(); i++) {
				// An empty string after stripping inserts no separators, and the children simply
				// sit side by side.
				if (i>0 && separators.length() > 0) {
					// insert separator
					String sep;
					// The separator before child i is character i-1, and the last character
					// repeats once the string runs out. For example, ",;" with four children
					// yields ",", ";" and ";".
					if (i <= separators.length()) {
						sep = separators.substring(i-1,i);
					} else {
						sep = separators.substring(separators.length() - 1);
					}
					OperatorAttributes attrs = dict.lookup(sep, OperatorForm.Infix);
					attrs.separator = true;
					MOperator op = new MOperator(attrs, sep, OperatorForm.Infix);
					separatorRow.children.add(op);
				}
				separatorRow.children.add(fences.get(i));
			}
			separatorRow.updateReady();
			children.add(separatorRow);
		} else if (fences.size() == 1) {
			children.add(fences.get(0));
		}
		children.add(last);
		
        if (cursorRange != null && cursorRange.fenced) {
        	if (cursorRange.startCollapsed) {
        		if (this.first.operand.color == null) {
        			this.first.operand.color = MathStyle.defaultColor;
        		}
        		// A collapsed start with a known index gives the opening fence an empty range
        		// there. Its rightFlags carry 0x6000000 with the end index, less one unless the
        		// end is also collapsed, shifted by 12.
        		if (cursorRange.start != -1 ) {
        			this.first.cursorRange = new BoxList(cursorRange.start, cursorRange.start);
        			if (cursorRange.endCollapsed == false)
        				this.first.cursorRange.rightFlags = 0x6000000 | (cursorRange.end - 1) << 12;
        			else
        				this.first.cursorRange.rightFlags = 0x6000000 | cursorRange.end << 12;
        		}
        	} else if (this.first.cursorRange == null) {
        		// An uncollapsed opening fence covers exactly one index, the one at start.
        		this.first.cursorRange = new BoxList(cursorRange.start, cursorRange.start + 1);
        		if (cursorRange.startDefaultColor && this.first.operand.color == null) {
        			this.first.operand.color = MathStyle.defaultColor;
        		}
        	}
        	if (cursorRange.endCollapsed) {
        		if (this.last.operand.color == null) {
        			this.last.operand.color = MathStyle.defaultColor;
        		}
        		if (cursorRange.end != -1 ) {
        			// A collapsed end gives the closing fence an empty range at end, marked
        			// closing. Both of its flag words hold 0x9000000 with the start index, plus
        			// one unless the start is also collapsed, shifted by 12.
        			this.last.cursorRange = new BoxList(cursorRange.end, cursorRange.end);
        			this.last.cursorRange.closing = true;
        			
        			if (cursorRange.startCollapsed == false)
        				this.last.cursorRange.leftFlags = 0x9000000 | (cursorRange.start + 1) << 12;
        			else
        				this.last.cursorRange.leftFlags = 0x9000000 |  cursorRange.start << 12;
        			this.last.cursorRange.rightFlags = this.last.cursorRange.leftFlags;
        		}
        	} else if (this.last.cursorRange == null) {
        		// An uncollapsed closing fence covers the single index just before end.
        		this.last.cursorRange = new BoxList(cursorRange.end - 1, cursorRange.end);
        		if (cursorRange.endDefaultColor && this.last.operand.color == null) {
        			this.last.operand.color = MathStyle.defaultColor;
        		}
        	}
        	if (separatorRow != null && separators.length() > 0) {
        		// The inner row alternates child, separator, child whenever separators exist, so
        		// the odd slots are operators. Each separator's range runs from the left
        		// neighbour's end to the right neighbour's start.
        		for (int i = 1; i < separatorRow.children.size(); i += 2) {
        			BoxList l = separatorRow.children.get(i-1).getTextRange();
        			BoxList r = separatorRow.children.get(i+1).getTextRange();
					if (l != null && r != null) {
						((MOperator) separatorRow.children.get(i)).cursorRange = new BoxList(l.end, r.start);
					}
        		}
        	}
        }
	}

	
	@Override
	public boolean isEmpty()
	{
		// The row always reports non-empty, even with no children, because the two fence operators
		// are still shown.
		return false;
	}
	
	public MOperator getFirst() {
		return first;
	}
	
	public MOperator getLast() {
		return last;
	}

	public RowBox getSeparatorRow() {
		return separatorRow;
	}
}
