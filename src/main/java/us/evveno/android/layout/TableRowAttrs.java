/*
 * Holds a row alignment and per-column alignments; null values are taken from the enclosing table.
 */
package us.evveno.android.layout;

import java.util.List;

public class TableRowAttrs extends StyleAttributes {
  public VerticalAlign rowAlign;
  public List<TextAlign> columnAligns;
}
