/*
 * Style settings that layout boxes take in their constructors: fonts, colors, a name and related
 * box data, plus a copy helper.
 */
package us.evveno.android.layout;

import us.evveno.android.layout.model.ColorValue;
import us.evveno.android.layout.text.CopyInfo;
import us.evveno.android.layout.text.BoxList;

public class StyleAttributes implements Cloneable {
	public String fontFamily = null;
	public String fontStyle = null;
	public ColorValue color = null;
	public CopyInfo boxFactory;
	public String name;
	public ColorValue decoration;
	public BoxList boxes;
	public ColorValue defaultColor = ColorValue.DEFAULT;

	public StyleAttributes copy() {
		StyleAttributes copy = null;
		try {
			// A shallow copy: the clone shares the same ColorValue, CopyInfo and BoxList objects
			// as the original.
			copy = (StyleAttributes)this.clone();
		}
		catch (CloneNotSupportedException e) {
		}
		return copy;
	}
}
