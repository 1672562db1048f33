/*
 * Holds either a number or a vertical alignment, depending on the constructor used.
 */
package us.evveno.android.layout;

public class AlignSpec {

	public int value;
	public VerticalAlign align;

	public AlignSpec(VerticalAlign align) {
		this.align = align;
	}

	public AlignSpec(int value) {
		this.value = value;
	}
}
