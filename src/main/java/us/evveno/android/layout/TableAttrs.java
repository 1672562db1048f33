/*
 * Holds table-wide layout settings and their defaults: axis alignment, per-row and per-column
 * alignment and spacing, and the outer padding lengths that TableBox converts to pixels.
 */
package us.evveno.android.layout;

import java.util.List;

import us.evveno.android.layout.model.Length;

public class TableAttrs extends StyleAttributes {
  public static final AlignSpec defaultAxisAlign =
      new AlignSpec(VerticalAlign.axis);
  public static final List<VerticalAlign> defaultRowAligns =
      new ClampedList<VerticalAlign>(VerticalAlign.baseline);
  public static final List<TextAlign> defaultColumnAligns =
      new ClampedList<TextAlign>(TextAlign.center);
  public static final List<Length> defaultRowSpacing =
      new ClampedList<Length>(new Length("0.5ex"));
  public static final List<Length> defaultColumnSpacing =
      new ClampedList<Length>(new Length("0.4em"));
  private static final Length defaultHorizontalSpacing =
      new Length("0.2em");
  private static final Length defaultVerticalSpacing =
      new Length("0.25ex");

  public AlignSpec axisAlign;
  public List<VerticalAlign> rowAligns;
  public List<TextAlign> columnAligns;
  public List<Length> rowSpacings;
  public List<Length> columnSpacings;
  public Length horizontalSpacing;
  public Length verticalSpacing;
  
  /**
   * The default lists and lengths are shared static objects assigned by reference, so changing an
   * element of one table's default list changes it for every table that uses the defaults.
   * TableBox reads rowSpacings and rowAligns by row index, so these lists must answer every index
   * it requests.
   */
  public TableAttrs() {
    axisAlign = defaultAxisAlign;
    rowAligns = defaultRowAligns;
    columnAligns = defaultColumnAligns;
    rowSpacings = defaultRowSpacing;
    columnSpacings = defaultColumnSpacing;
    horizontalSpacing = defaultHorizontalSpacing;
    verticalSpacing = defaultVerticalSpacing;
  }
}
