/*
 * Row settings that RowBox passes to MathStyle.inheritFrom when styling its children; inheritStyle
 * starts true.
 */
package us.evveno.android.layout;

public class RowAttributes extends StyleAttributes {

	public boolean inheritStyle = true;

}
