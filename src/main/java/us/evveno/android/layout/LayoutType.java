/*
 * Layout variants that MNestedLayout switches on, plus a lookup from the textual names used to
 * select them.
 */
package us.evveno.android.layout;

import java.util.HashMap;
import java.util.Map;

public enum LayoutType {
	leftTop, stackedRightRight, mediumStackedRightRight, shortStackedRightRight, rightTop, leftRight, leftRight2, rightRight, stackedLeftLeft, stackedLeftLineTop;

	private static Map<String, LayoutType> nameMap = new HashMap<String, LayoutType>();
	static {
		nameMap.put("lefttop", leftTop);
		nameMap.put("stackedrightright", stackedRightRight);
		nameMap.put("mediumstackedrightright", mediumStackedRightRight);
		nameMap.put("shortstackedrightright", shortStackedRightRight);
		nameMap.put("righttop", rightTop);
		nameMap.put("left/\\right", leftRight);
		nameMap.put("left)(right", leftRight2);
		nameMap.put(":right=right", rightRight);
		nameMap.put("stackedleftleft", stackedLeftLeft);
		nameMap.put("stackedleftlinetop", stackedLeftLineTop);
	}

	/**
	 * Exact, case-sensitive lookup in nameMap, so unknown names return null. Keys are used as
	 * written; for example left/\right maps to leftRight.
	 */
	public static LayoutType fromName(String name) {
		return nameMap.get(name);
	}

}
