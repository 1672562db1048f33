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
	public int lineStart;
	public int lineEnd;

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
