package us.evveno.android.layout;

/**
 * Where an operator is drawn relative to its first operand.
 */
public enum OperatorPlacement {
	/** The operator is positioned before the first operand */
	Before,
	/** The operator is positioned after the first operand */
	After,
	/** The operator appears twice – once before and once after the first operand. */
	Duplicate,
	InfixLineBreakStyle,
}
