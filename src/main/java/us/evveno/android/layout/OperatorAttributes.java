/*
 * Holds layout settings for one operator, filled either with fixed defaults or from a TypedArray
 * of dictionary attributes. Length values come from one static cache, so instances built from the
 * same strings share the same Length objects.
 */
package us.evveno.android.layout;

import android.content.res.TypedArray;

import java.util.HashMap;
import java.util.Map;

import us.evveno.android.layout.model.Length;

public class OperatorAttributes extends StyledBox {
	/**
	 * Static and shared by every instance. It maps each raw length string to one Length and is
	 * never cleared, so it grows by one entry for each distinct string seen.
	 */
	private static final Map<String, Length> lengthCache = new HashMap<String, Length>();
	public boolean fence;
	public boolean separator;
	public Length leadingSpace;
	public Length trailingSpace;
	public boolean stretchy;
	public boolean symmetric;
	public Length maxSize;
	public Length minSize;
	public boolean largeOp;
	public boolean movableLimits;
	public boolean accent;
	public OperatorPlacement breakPosition;
	public LineBreakType indentMode;
	public Length indent = Length.ZERO;

	public OperatorAttributes() {
		fence = false;
		separator = false;
		// Both spaces use the same cached object, 5/18 em, because lengthOf returns the cached
		// Length on the second call.
		leadingSpace = lengthOf("thickmathspace");
		trailingSpace = lengthOf("thickmathspace");
		stretchy = false;
		symmetric = false;
		maxSize = lengthOf("infinity");
		minSize = lengthOf("1em");
		largeOp = false;
		movableLimits = false;
		accent = false;
		breakPosition = OperatorPlacement.Before;
		indentMode = LineBreakType.Auto;
	}

	public OperatorAttributes(TypedArray args) {
		fence = args.getBoolean(MathAttributes.Dictionary_Attributes_fence, false);
		separator = args.getBoolean(MathAttributes.Dictionary_Attributes_separator, false);
		leadingSpace = lengthOf(args.getString(MathAttributes.Dictionary_Attributes_lspace));
		trailingSpace = lengthOf(args.getString(MathAttributes.Dictionary_Attributes_rspace));
		stretchy = args.getBoolean(MathAttributes.Dictionary_Attributes_stretchy, false);
		symmetric = args.getBoolean(MathAttributes.Dictionary_Attributes_symmetric, false);
		// The TypedArray constructor does not read these two from args; they always get the same
		// fixed values as in the default constructor.
		maxSize = lengthOf("infinity");
		minSize = lengthOf("1em");
		largeOp = args.getBoolean(MathAttributes.Dictionary_Attributes_largeop, false);
		movableLimits = args.getBoolean(MathAttributes.Dictionary_Attributes_movablelimits, false);
		accent = args.getBoolean(MathAttributes.Dictionary_Attributes_accent, false);
		// The int attribute is used as an index into OperatorPlacement.values(). A missing
		// attribute gives 0, the first constant. An index outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		breakPosition = OperatorPlacement.values()[args.getInt(MathAttributes.Dictionary_Attributes_linebreakstyle, 0)];
		indentMode = LineBreakType.Auto;
	}

	/**
	 * Looks the string up first and parses it only on a miss. For example, "1em" becomes a Length
	 * of 1 em on its first use, and later calls return that same object.
	 */
	protected Length lengthOf(String lengthValue) {
		Length result = lengthCache.get(lengthValue);
		if (result == null) {
			result = new Length(lengthValue);
			lengthCache.put(lengthValue, result);
		}
		return result;
	}
}
