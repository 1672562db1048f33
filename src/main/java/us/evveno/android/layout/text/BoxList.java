package us.evveno.android.layout.text;

/**
 * The no-argument constructor leaves every int 0 and every flag false.
 */
public class BoxList {
	public int start;
	public int end;
	public char separator;
	public boolean field;
	public boolean range;
	public boolean group;
	public boolean dirty;
	public boolean enabled;
	public boolean multiline;
	public boolean editable;
	public boolean focused;
	public int cursor;
	public int anchor;
	public boolean lineStart;
	public boolean lineEnd;
	// Set by MathParser from the range/edit attributes: cursor flags packed with positions
	// (prevFlag, nextFlag, leftFlags, rightFlags), the positions of sub-parts (limit, index,
	// length, contentStart, extent) and the drawing and editing states of the range's ends.
	public boolean wordBreak;
	public boolean atLeft;
	public boolean startInclusive;
	public boolean endInclusive;
	public boolean startHidden;
	public boolean endHidden;
	public boolean fixed;
	public boolean hidden;
	public boolean useDefault;
	public boolean padded;
	public boolean startCollapsed;
	public boolean endCollapsed;
	public boolean startDefaultColor;
	public boolean endDefaultColor;
	public boolean fenced;
	public boolean closing;
	public boolean paired;
	public boolean startMarked;
	public boolean endMarked;
	public boolean startVisible;
	public boolean endVisible;
	public int prevFlag;
	public int nextFlag;
	public int limit;
	public int index;
	public int length;
	public int contentStart;
	public int extent;
	public int leftFlags;
	public int rightFlags;

	public BoxList() {
	}
	
	public BoxList(int start, int end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public String toString() {
		// Labels itself EditInfo and prints only five fields.
		return "EditInfo [start=" + start + ", end=" + end + ", field=" + field + ", range=" + range + ", group=" + group+ "]";
	}

}
