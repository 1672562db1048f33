/*
 * Holds per-cell alignment and span values; null alignments are filled in from the row.
 */
package us.evveno.android.layout;

public class TableDataAttrs extends StyleAttributes {
  public VerticalAlign rowAlign;
  public TextAlign columnAlign;
  public int colSpan = 1;
  public int rowSpan = 1;
}
