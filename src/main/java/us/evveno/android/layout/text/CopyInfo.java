/*
 * Carries a text string and a selectable flag, both of which toString prints.
 */
package us.evveno.android.layout.text;

public class CopyInfo {
	public String text;
	public boolean selectable;

	@Override
	public String toString() {
		return "CopyInfo [text=" + text + ", selectable=" + selectable + "]";
	}

}
