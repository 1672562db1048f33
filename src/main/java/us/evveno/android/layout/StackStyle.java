/*
 * Stack defaults: placed on the baseline, rows aligned on the decimal point, characters
 * right-aligned within columns, default spacer.
 */
package us.evveno.android.layout;

import us.evveno.android.layout.model.LineSpacing;

public class StackStyle extends StyleAttributes {

    public AlignSpec baseline = new AlignSpec(VerticalAlign.baseline);

    public CellAlign alignment = CellAlign.decimalpoint;

    public ColumnAlign lineAlign = ColumnAlign.right;

    public LineSpacing spacer = LineSpacing.DEFAULT;
}
