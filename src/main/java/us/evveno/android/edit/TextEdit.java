package us.evveno.android.edit;

/**
 * A pending replacement of the text between start and end by text; next chains a further edit
 * applied after this one.
 */
public class TextEdit {

	public String text;
	public int start;
	public int end;
	public TextEdit next;

	public TextEdit(String text, int start, int end) {
		this.text = text;
		this.start = start;
		this.end = end;
	}

	@Override
	public String toString() {
		return "TextEdit [text=" + text + ", start=" + start + ", end=" + end + "]";
	}
}
