/*
 * A stack style that also carries the nested layout variant, which is leftTop unless set.
 */
package us.evveno.android.layout;

public class MLayoutContext extends StackStyle {
	public LayoutType layoutType = LayoutType.leftTop;
}
