/*
 * Breaks a measured math row into width-limited lines, stacks them vertically and paints them with
 * editing decorations, caret and selection state. layoutSequence fills lines and namedNodes from a
 * RowBox, measure then sets each line's offset and this box's bounds, and draw relies on both, so
 * the calls must come in that order. updateSelection turns selection indices into the cursor,
 * active and hovered nodes that draw reads. findNodeAt, previousNodeOnLine and nextNodeOnLine give
 * hit testing and neighbor lookup over the same lines and names. Drawables and their paddings come
 * in through the setters and are read during draw.
 */
package us.evveno.android.math;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import us.evveno.android.layout.FractionNode;
import us.evveno.android.layout.LayoutNode;
import us.evveno.android.layout.LineBreakType;
import us.evveno.android.layout.MNumber;
import us.evveno.android.layout.MOperator;
import us.evveno.android.layout.MathStyle;
import us.evveno.android.layout.MeasureContext;
import us.evveno.android.layout.NodeState;
import us.evveno.android.layout.OperatorAttributes;
import us.evveno.android.layout.OperatorPlacement;
import us.evveno.android.layout.OverBox;
import us.evveno.android.layout.RowBox;
import us.evveno.android.layout.RowWithSeparators;
import us.evveno.android.layout.SpaceElement;
import us.evveno.android.layout.SpaceStyle;
import us.evveno.android.layout.StyleAttributes;
import us.evveno.android.layout.SubBox;
import us.evveno.android.layout.SubSupBox;
import us.evveno.android.layout.SupBox;
import us.evveno.android.layout.UnderOverElement;
import us.evveno.android.layout.UnderscriptElement;
import us.evveno.android.layout.model.ColorValue;
import us.evveno.android.layout.text.BoxList;
import us.evveno.android.util.ErrorReport;

public class FormulaBox extends LayoutNode {

  /**
   * State sets passed to Drawable.setState; draw uses the focused set for the current element or
   * line and the active set for the others.
   */
  public static final int[] STATE_ENABLED_WINDOW_FOCUSED = new int[]{
    android.R.attr.state_enabled,
    android.R.attr.state_window_focused
  };

  public static final int[] STATE_ENABLED_FOCUSED_WINDOW_FOCUSED = new int[]{
    android.R.attr.state_enabled,
    android.R.attr.state_focused,
    android.R.attr.state_window_focused};

  public static final int[] STATE_ENABLED_ACTIVE_WINDOW_FOCUSED = new int[]{
    android.R.attr.state_enabled,
    android.R.attr.state_active,
    android.R.attr.state_window_focused};

  public static final int[] STATE_ENABLED_CHECKED_WINDOW_FOCUSED = new int[]{
    android.R.attr.state_enabled,
    android.R.attr.state_checked,
    android.R.attr.state_window_focused};

  /**
   * When true, draw strokes a rectangle around each line and around the whole box.
   */
  protected static boolean debugOutline = false;

  protected ErrorReport metrics;
  protected boolean focused, editable;
  /**
   * In line mode, index of the line whose border draw paints in the focused state.
   */
  protected int currentLineIndex;
  private Drawable backgroundDrawable;
  private Rect backgroundPadding;
  private Drawable focusDrawable;
  private Rect focusPadding;
  private Drawable edgeDrawable;
  private Rect edgePadding;
  private Drawable markerDrawable;
  /**
   * Set by setFocusDrawable. In line mode lines are named and registered, each line gets its own
   * border, and the per-node decoration pass in draw is skipped.
   */
  private boolean lineMode = false;
  /**
   * Supplied by setChildren; updateSelection searches it for the node holding a collapsed caret,
   * and leaves the cursor node alone while it is null.
   */
  private List<LayoutNode> children;

  /**
   * Caret position relative to this box, written during draw; meaningful only when cursorFound is
   * true after that draw.
   */
  private float cursorX, cursorY;
  private boolean cursorFound;
  /**
   * Both start at -1 and are compared by their low 12 bits only, in updateSelection and in the
   * caret test of draw.
   */
  private int selectionStart = -1, selectionEnd = -1;
  protected LayoutNode cursorNode;
  protected LayoutNode selectedNode;
  protected LayoutNode hoveredNode;
  protected LayoutNode activeNode;
  /**
   * Cleared and refilled by layoutSequence from the row's named children and, in line mode, the
   * named lines; draw, findNodeAt and updateActiveNode scan it.
   */
  protected Map<String, LayoutNode> namedNodes = new HashMap<String, LayoutNode>();

  /**
   * Carry a break decision from one item to the next in layoutSequence, each applying once.
   */
  private boolean noBreakPending, newLinePending;
  public List<LineBox> lines = new ArrayList<LineBox>();
  public int maxWidth;
  public MathItem cursorListener;
  /**
   * Width left on the current line, reset to maxWidth whenever a new line is started.
   */
  private int remainingWidth;
  public boolean showCursor;
  private ColorValue textColor;

  public FormulaBox() {
    super(new StyleAttributes());
  }

  /**
   * Appends an empty line and clears newLinePending, since the new line already satisfies it. In
   * line mode the name comes from the line count before adding, so the first line is "line0" and
   * the third "line2".
   */
  public LineBox addLine() {
    LineBox line;
    if (lineMode) {
      String name = "line" + lines.size();
      line = new LineBox(name);
      namedNodes.put(name, line);
    } else {
      line = new LineBox(null);
    }
    lines.add(line);
    newLinePending = false;
    return line;
  }

  public LineBox getLastLine() {
    // Creates the first line on demand, so callers always get a line.
    return lines.size() == 0 ? addLine() : lines.get(lines.size() - 1);
  }

  public float getHeight() {
    return bounds.height();
  }

  public float getWidth() {
    return bounds.width();
  }

  /**
   * Splits the row into lines of at most maxWidth where it can. A nested RowBox that is neither
   * link-padded nor a line start is flattened, its items going straight onto lines; every other
   * item, a row included, is placed whole. A stack of iterators replaces recursion. An item's
   * width is its bounds.right, so the row must be measured first.
   */
  public void layoutSequence(RowBox row, MeasureContext context) {
    remainingWidth = maxWidth;
    lines.clear();
    namedNodes.clear();
    noBreakPending = false;
    newLinePending = false;
    // Named children of the source row are copied so they stay reachable by name after flattening.
    if (row.getNamedChildren() != null) {
      namedNodes.putAll(row.getNamedChildren());
    }
    LineBox currentLine = startLineFor(row);

    LinkedList<ListIterator<LayoutNode>> stack = new LinkedList<ListIterator<LayoutNode>>();
    stack.addFirst(row.getChildren().listIterator());
    while (!stack.isEmpty()) {
      ListIterator<LayoutNode> index = stack.removeFirst();
      while (index.hasNext()) {
        LayoutNode item = index.next();
        RectF bounds = item.getBounds();
        float length = bounds.right;

        // When entering a nested row, the parent's iterator is pushed back only if it has items
        // left and the child's goes above it, so the child's items are placed before the parent's
        // remaining ones; break resumes from the new top of the stack.
        if (item instanceof RowBox && !item.hasLinkPadding() && !item.isLineStart()) {
          RowBox nextRow = (RowBox) item;
          currentLine = startLineFor(nextRow);
          if (index.hasNext())
            stack.addFirst(index);
          stack.addFirst(nextRow.getChildren().listIterator());
          break;
        } else {
          boolean nobreak = false, newline = false;
          // A request left by the previous item applies to this one and is cleared.
          if (noBreakPending) {
            noBreakPending = false;
            nobreak = true;
          }
          if (newLinePending) {
            newLinePending = false;
            newline = true;
          }
          if (item instanceof MOperator) {
            OperatorAttributes attrs = ((MOperator) item).getOperand();
            // An operator that breaks after itself stays on the current line unless a new line was
            // already asked for.
            if (attrs.breakPosition == OperatorPlacement.After && !newline)
              nobreak = true;
            // NoBreak ties this operator both to the item before and to the one after it.
            if (attrs.indentMode == LineBreakType.NoBreak) {
              noBreakPending = true;
              nobreak = true;
            } else if (attrs.indentMode == LineBreakType.NewLine) {
              // With the break after the operator, the next item starts the line; otherwise the
              // operator itself does.
              if (attrs.breakPosition == OperatorPlacement.After)
                newLinePending = true;
              else
                newline = true;
            } else if (attrs.fence) {
              // previousIndex is 0 when the fence was the row's first item: an opening fence keeps
              // the next item with it, and a fence that ends the row stays with the item before.
              if (index.previousIndex() == 0) {
                noBreakPending = true;
              } else if (!index.hasNext())
                nobreak = true;
            }
          } else if (item instanceof SpaceElement) {
            SpaceElement space = (SpaceElement) item;
            // A zero-size space carries only a break hint and is set to null so it is not placed.
            if (bounds.isEmpty()) {
              SpaceStyle style = space.getStyle();
              if (style.fit == LineBreakType.NoBreak) {
                noBreakPending = true;
                nobreak = true;
              } else if (style.fit == LineBreakType.NewLine) {
                newline = true;
              }
              item = null;
            }
          }
          // A new line starts only when the current one has used some width and no no-break
          // applies, so an item too wide for an empty line stays on it.
          if (length > remainingWidth || newline) {
            if (remainingWidth < maxWidth && !nobreak) {
              currentLine = addLine();
              remainingWidth = maxWidth;
            }
            // Example: text "123456" with length 120 gives f = 20; with maxWidth 50, step is 2 and
            // the pieces "12", "34" and "56" each go on their own line, only the last reducing
            // remainingWidth. step is kept at least 1 so the loop advances even when one character
            // is wider than a line.
            if (item instanceof MNumber && length > maxWidth) {
              // split a number that is wider than a line into chunks
              MNumber number = (MNumber) item;
              String s = number.getText();
              float f = length / s.length();
              int step = Math.max((int) (maxWidth / f), 1);
              // The whole number's name is removed; pieces that carry a name are registered
              // instead, a later piece replacing an earlier one under the same name.
              if (number.getName() != null) {
                namedNodes.remove(number.getName());
              }
              for (int i = 0; i < s.length(); i += step) {
                MNumber box = number.substring(i, Math.min(i + step, s.length()));
                box.measure(context, this);
                bounds = box.getBounds();
                currentLine.addNode(box, context);
                if (i + step < s.length()) {
                  currentLine = addLine();
                } else {
                  remainingWidth -= (int) Math.round(bounds.right);
                }
                if (box.getName() != null) {
                  namedNodes.put(box.getName(), box);
                }
              }
              // The whole number has been replaced by its pieces and must not be added again
              // below.
              continue;
            }
          }
          // item is null only for zero-size spaces.
          if (item != null) {
            currentLine.addNode(item, context);
            remainingWidth -= (int) Math.round(length);
          }
        }
      }
    }
  }

  /**
   * Gives the line where a row's items start. Only a RowWithSeparators wider than the remaining
   * width moves to a fresh line, and only when less than 80% of maxWidth is left. Example:
   * maxWidth 100, 70 left, row width 90 starts a new line; with 85 left it starts on the current
   * line and is broken item by item.
   */
  protected LineBox startLineFor(RowBox row) {
    LineBox currentLine;
    currentLine = getLastLine();
    if (row.getBounds().right > remainingWidth && row instanceof RowWithSeparators) {
      if (row.getBounds().right <= maxWidth && remainingWidth < maxWidth * 0.8) {
        currentLine = addLine();
        remainingWidth = maxWidth;
      } else if (remainingWidth < maxWidth * 0.8) {
        currentLine = addLine();
        remainingWidth = maxWidth;
      }
    }
    return currentLine;
  }

  @Override
  public void measure(MeasureContext context, LayoutNode parentNode) {
    bounds = new RectF();
    float x = backgroundPadding == null ? 0 : backgroundPadding.left;
    float y = backgroundPadding == null ? 0 : backgroundPadding.top;

    for (int i = 0; i < lines.size(); i++) {
      LineBox b = lines.get(i);
      RectF rb = b.getBounds();
      // In line mode the line rectangle is widened by twice the focus padding sideways and by the
      // padding vertically, leaving room for the per-line border.
      if (lineMode && focusPadding != null) {
        rb.left -= focusPadding.left * 2;
        rb.right += focusPadding.right * 2;
        rb.top -= focusPadding.top;
        rb.bottom += focusPadding.bottom;
      }
      b.setOffsetX(x - rb.left);
      b.setOffsetY(y - rb.top);
      b.setParent(this);
      y += rb.height();
      RectF lb = new RectF(rb);
      // Moving the copy to left 0 and top at the current bottom makes the union grow downward by
      // exactly the line height.
      lb.offset(-lb.left, bounds.bottom - lb.top);
      bounds.union(lb);
    }
    if (backgroundPadding != null) {
      bounds.right += backgroundPadding.left + backgroundPadding.right;
      bounds.bottom += backgroundPadding.top + backgroundPadding.bottom;
    }
  }

  @Override
  public void draw(Canvas canvas) {
    // Paints in three passes: decorations around named nodes, which also find the caret, then each
    // line at its offset, then removal of the temporary node decorations. save and restore undo
    // all translations.
    canvas.save();
    // While editing with the cursor shown the content is not painted: with a background drawable
    // drawing stops after it, without one only row.draw is skipped.
    final boolean skipNodes = editable && showCursor;

    if (backgroundDrawable != null) {
      if (editable) {
        backgroundDrawable.setState(STATE_ENABLED_FOCUSED_WINDOW_FOCUSED);
      } else {
        backgroundDrawable.setState(STATE_ENABLED_WINDOW_FOCUSED);
      }
      backgroundDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right,
          (int) bounds.bottom);
      backgroundDrawable.draw(canvas);
      if (skipNodes) {
        canvas.restore();
        return; // draw background only
      }
    }

    // draw focus border on named nodes
    LayoutNode inputEnd = null, inputStart = null;
    cursorFound = false;
    // For each named node the canvas is moved to the node's offset relative to this box, so its
    // bounds can be used directly, and moved back at the end of the loop body. edgeDrawable,
    // edgePadding and markerDrawable must be set whenever nodes reach those branches.
    if (editable && !lineMode && focusDrawable != null && namedNodes != null) {
      for (LayoutNode node : namedNodes.values()) {
        float x = node.getTotalOffsetX() - getTotalOffsetX();
        float y = node.getTotalOffsetY() - getTotalOffsetY();
        RectF nodeBounds = node.getBounds();
        canvas.translate(x, y);
        BoxList textRange = node.getTextRange();

        // Link-padded nodes get an edge highlight, focused when they share a link with
        // selectedNode.
        if (node.hasLinkPadding()) {
          // draw element highlight
          if (selectedNode != null && node.getLink() == selectedNode.getLink()) {
            edgeDrawable.setState(FormulaBox.STATE_ENABLED_FOCUSED_WINDOW_FOCUSED);
          } else {
            edgeDrawable.setState(FormulaBox.STATE_ENABLED_ACTIVE_WINDOW_FOCUSED);
          }
          // Half of each side padding, by integer division, is added, and +0.5f rounds to nearest
          // for positive values: left 10.3 with padding 5 gives 10.3 - 2 + 0.5 = 8.8, so 8.
          int l = (int) (nodeBounds.left - edgePadding.left / 2 + 0.5f);
          int r = (int) (nodeBounds.right + edgePadding.right / 2 + 0.5f);
          int t = (int) (nodeBounds.top + 0.5f);
          int b = (int) (nodeBounds.bottom + 0.5f);

          // Cramped styles extend the rectangle by half the vertical padding on each side.
          if (node.getPage().cramped) {
            t -= edgePadding.top / 2;
            b += edgePadding.bottom / 2;
          }

          // Use only bottom border
          int h = edgeDrawable.getMinimumHeight();
          // With a minimum height, only a strip at the node's bottom is drawn: it starts bottom
          // padding above b and is h tall, h growing by that padding when smaller. Example: h 2
          // with padding 4 gives a strip from b - 4 to b + 2.
          if (h > 0) {
            if (h < edgePadding.bottom)
              h += edgePadding.bottom;
            int d = b - edgePadding.bottom;
            canvas.translate(0, d);
            edgeDrawable.setBounds(l, 0, r, h);
            edgeDrawable.draw(canvas);
            canvas.translate(0, -d);
          } else {
            edgeDrawable.setBounds(l, t, r, b);
            edgeDrawable.draw(canvas);
          }
        } else if (node.isLineStart()) {
          // draw element separator
          if (node == cursorNode) {
            focusDrawable.setState(FormulaBox.STATE_ENABLED_FOCUSED_WINDOW_FOCUSED);
            // The caret sits at the right-bottom corner of the character at the selection end, or
            // at the node origin when no character box exists, relative to this box.
            if (node.hasText()) {
              cursorX = x;
              cursorY = y;
              RectF charRec = node.getCharBounds(node.getSelectionEnd());
              if (charRec != null) {
                cursorX += charRec.right;
                cursorY += charRec.bottom;
              }
              cursorFound = true;
            }
          } else if (cursorNode != null && cursorNode.getTextRange() != null
              && textRange == cursorNode.getTextRange()) {
            // Nodes sharing the cursor node's text range, compared by identity, are drawn focused
            // too.
            focusDrawable.setState(FormulaBox.STATE_ENABLED_FOCUSED_WINDOW_FOCUSED);
          } else {
            focusDrawable.setState(FormulaBox.STATE_ENABLED_ACTIVE_WINDOW_FOCUSED);
          }
          int l = (int) (nodeBounds.left - focusPadding.left / 2 + 0.5f);
          int r = (int) (nodeBounds.right + focusPadding.right / 2 + 0.5f);
          int t = (int) (nodeBounds.top + 0.5f);
          int b = (int) (nodeBounds.bottom + 0.5f);

          if (node.getPage().cramped) {
            t -= focusPadding.top / 2;
            b += focusPadding.bottom / 2;
          }

          focusDrawable.setBounds(l, t, r, b);
          focusDrawable.draw(canvas);
        } else if (node.isWordBreak()) {
          // draw active element separators
          if (node == activeNode && node instanceof RowWithSeparators && textRange != null) {
            // The active word-break row's separators are marked Active only on sides whose range
            // end is exclusive and not hidden; the last pass sets them back to Normal after the
            // lines are drawn, so the state lasts for this draw.
            RowWithSeparators rws = (RowWithSeparators) node;
            if (!textRange.startInclusive && !textRange.startHidden) {
              rws.getFirst().setState(NodeState.Active);
            }
            if (!textRange.endInclusive && !textRange.endHidden) {
              rws.getLast().setState(NodeState.Active);
            }
          }

        } else if (node.isLineEnd()) {
          // draw marker line ends
          if (node == cursorNode && selectionStart != selectionEnd) {
            // A marker is drawn over the inner bounds only for the cursor node with a non-empty
            // selection.
            RectF inner = node.getInnerBounds();
            int l = (int) (inner.left - edgePadding.left / 2 + 0.5f);
            int r = (int) (inner.right + edgePadding.right / 2 + 0.5f);
            int t = (int) (inner.top + 0.5f);
            int b = (int) (inner.bottom + 0.5f);
            if (node.getPage().cramped) {
              t -= edgePadding.top / 2;
              b += edgePadding.bottom / 2;
            }
            markerDrawable.setBounds(l, t, r, b);
            markerDrawable.draw(canvas);
          }
        }

        // draw text cursor in a broken rows and ignore word breaks
        if (node.isLaidOut() && !node.isWordBreak() && !node.hasText()
            && (node == cursorNode || cursorNode == null) && selectionStart == selectionEnd
            && textRange != null
            && textRange.start <= (selectionStart & 0xFFF) && textRange.end >= (selectionEnd & 0xFFF)) {
          // A caret for a laid-out node without text, taken when the selection is collapsed and
          // its low 12 bits fall in the node's range; Float.MIN_VALUE from getCursorX means no
          // position. When several nodes match, the last one visited wins.
          float offs = node.getCursorX(selectionStart);
          if (offs != Float.MIN_VALUE) {
            cursorFound = true;
            cursorX = offs + x;
            // The caret y is half the focus padding below the node origin.
            cursorY = y + focusPadding.bottom / 2;
          }
        }

        canvas.translate(-x, -y);
      }

      // These nodes and hoveredNode are tinted with textColor only for the lines pass below and
      // reset to DEFAULT afterwards.
      inputStart = namedNodes.get("inputstart");
      if (inputStart != null)
        inputStart.setDecoration(textColor);

      inputEnd = namedNodes.get("inputend");
      if (inputEnd != null)
        inputEnd.setDecoration(textColor);

      if (hoveredNode != null) {
        hoveredNode.setDecoration(textColor);
      }

    }

    // draw all rows
    for (int i = 0; i < lines.size(); i++) {
      LineBox row = lines.get(i);
      canvas.translate(row.getOffsetX(), row.getOffsetY());

      // draw row border
      if (editable && lineMode && focusDrawable != null) {
        // In line mode each line gets a border, focused for currentLineIndex, widened by the full
        // focus padding sideways.
        if (currentLineIndex == i) {
          focusDrawable.setState(STATE_ENABLED_FOCUSED_WINDOW_FOCUSED);
        } else {
          focusDrawable.setState(STATE_ENABLED_ACTIVE_WINDOW_FOCUSED);
        }
        RectF bounds = row.getBounds();
        focusDrawable.setBounds((int) (bounds.left - focusPadding.left + 0.5f),
            (int) (bounds.top + 0.5f), (int) (bounds.right + focusPadding.right + 0.5f),
            (int) (bounds.bottom + 0.5f));
        focusDrawable.draw(canvas);
      }
      if (!skipNodes) {
        row.draw(canvas);
      }
      if (debugOutline) {
        Paint p1 = new Paint();
        p1.setColor(0xFFFFFF00);
        p1.setStyle(Paint.Style.STROKE);
        p1.setStrokeWidth(0);
        RectF rect = row.getBounds();
        canvas.drawRect(rect, p1);
      }
      canvas.translate(-row.getOffsetX(), -row.getOffsetY());
    }

    // remove text decorations
    if (editable && !lineMode && focusDrawable != null && namedNodes != null) {

      // Resets state set in the first pass, so later draws start from normal separators and
      // default decorations.
      for (LayoutNode node : namedNodes.values()) {
        // reset the separators of the active node
        if (node.isWordBreak() && node == activeNode && node instanceof RowWithSeparators) {
          RowWithSeparators rws = (RowWithSeparators) node;
          rws.getFirst().setState(NodeState.Normal);
          rws.getLast().setState(NodeState.Normal);
        }
      }

      if (inputStart != null)
        inputStart.setDecoration(ColorValue.DEFAULT);

      if (inputEnd != null)
        inputEnd.setDecoration(ColorValue.DEFAULT);

      if (hoveredNode != null) {
        hoveredNode.setDecoration(ColorValue.DEFAULT);
      }
    }

    if (debugOutline) {
      Paint p2 = new Paint();
      p2.setColor(0xFFFF00FF);
      p2.setStyle(Paint.Style.STROKE);
      p2.setStrokeWidth(0);
      RectF rect = getBounds();
      canvas.drawRect(rect, p2);
    }
    canvas.restore();
  }

  /**
   * Returns the named node, excluding word breaks, whose outer bounds contain the point; the point
   * is in the same space as total offsets. Among overlapping hits, a node replaces the current
   * pick when the pick starts earlier or ends later, so nested nodes win. Returns null when
   * nothing is hit. Rows flattened into the lines have no place of their own and are skipped.
   */
  public LayoutNode findNodeAt(float px, float py) {
    LayoutNode selectedNode = null;
    if (namedNodes != null && namedNodes.size() > 0) {
      for (LayoutNode node : namedNodes.values()) {
        float x = node.getTotalOffsetX();
        float y = node.getTotalOffsetY();
        RectF rect = node.getOuterBounds();
        if (!node.isWordBreak() && isPlaced(node) && rect.contains(px - x, py - y)) {
          if (selectedNode == null
              || (selectedNode.getStartIndex() < node.getStartIndex() || selectedNode.getEndIndex() > node
                  .getEndIndex())) {
            selectedNode = node;
          }
        }
      }
    }
    return selectedNode;
  }

  /**
   * Walks the parent chain; true only if it reaches this box, which needs the line parents set by
   * measure.
   */
  private boolean isPlaced(LayoutNode node) {
    while (node != null && node != this) {
      node = node.getParent();
    }
    return node == this;
  }

  /**
   * Looks only at the first line whose top and bottom enclose the node's y. Returns null when the
   * node is first on that line or is not in its lineNodes.
   */
  public LayoutNode previousNodeOnLine(LayoutNode node) {
    float y = node.getTotalOffsetY();
    for (LineBox box : lines) {
      RectF bounds = box.getBounds();
      // The node's y, taken relative to each line, is tested against that line's bounds.
      if (y - box.getTotalOffsetY() >= bounds.top && y - box.getTotalOffsetY() <= bounds.bottom) {
        int index = box.lineNodes.indexOf(node);
        if (index > 0) {
          return box.lineNodes.get(index - 1);
        }
        break;
      }
    }
    return null;
  }

  /**
   * Mirror of previousNodeOnLine using the last occurrence; returns null when the node is last on
   * its line, absent from it, or on no line.
   */
  public LayoutNode nextNodeOnLine(LayoutNode node) {
    float y = node.getTotalOffsetY();
    for (LineBox box : lines) {
      RectF bounds = box.getBounds();
      if (y - box.getTotalOffsetY() >= bounds.top && y - box.getTotalOffsetY() <= bounds.bottom) {
        int index = box.lineNodes.lastIndexOf(node);
        if (index != -1 && index < box.lineNodes.size() - 1) {
          return box.lineNodes.get(index + 1);
        }
        break;
      }
    }
    return null;
  }

  public LayoutNode getCursorNode() {
    return cursorNode;
  }

  /**
   * Sets the cursor directly, without the lookup or listener update that updateSelection does.
   */
  public void setCursor(LayoutNode node, int start, int end) {
    cursorNode = node;
    selectionStart = start;
    selectionEnd = end;
  }

  /**
   * Acts only when the low 12 bits of start or end differ from the stored ones, so a call with the
   * same positions does nothing. end -1 or no named nodes clears the cursor and active nodes
   * without storing the selection. A collapsed selection keeps the current line-start cursor node
   * while it still contains the position, else takes the first non-word-break child containing it;
   * a range clears the cursor node. With a listener, the caret is then snapped through
   * getCursorFlagsAt and reported back.
   */
  public void updateSelection(int start, int end) {
    // Example: 0x1005 and 0x0005 compare equal, both masking to 5.
    int s = start & 0xFFF, e = end & 0xFFF;
    if ((selectionStart & 0xFFF) != s || (selectionEnd & 0xFFF) != e) {

      if (end == -1 || namedNodes == null || namedNodes.size() == 0) {
        cursorNode = null;
        activeNode = null;
      } else {

        selectionStart = start;
        selectionEnd = end;

        if (children != null) {
          // find cursor node on a line
          if (s == e) {
            // select a new node unless the current line start node still contains the position
            if (cursorNode == null || !cursorNode.isLineStart()
                || e < cursorNode.getStartIndex() || e > cursorNode.getEndIndex()) {
              cursorNode = null;
              for (LayoutNode node : children) {
                if (!node.isWordBreak()) {
                  int nodeStart = node.getStartIndex();
                  int nodeEnd = node.getEndIndex();
                  if (nodeStart <= e && e <= nodeEnd) {
                    cursorNode = node;
                    break;
                  }
                }
              }
            }
            // The active word-break node follows a collapsed caret and stays as it was for a
            // range.
            updateActiveNode(e);
          } else {
            cursorNode = null;
          }
        }
      }
      if (cursorListener != null && cursorNode != null) {
        if (s == e) {
          // Float.MIN_VALUE means the node has no caret position; cursor and hover are dropped.
          float charIndex = cursorNode.getCursorX(selectionEnd);
          if (charIndex == Float.MIN_VALUE) {
            cursorNode = null;
            hoveredNode = null;
          } else {
            // When end carries PARENT, the part from findParentNode becomes hovered if nothing
            // else is hovered; otherwise the flag is cleared from end and the hover dropped.
            final int PARENT = 0x20000000;
            // find parent node
            if ((end & PARENT) != 0) { // parent node should be selected
              LayoutNode parent = findParentNode();
              if (parent != null && (hoveredNode == null || hoveredNode == parent)) {
                hoveredNode = parent;
              } else {
                end ^= PARENT;
                hoveredNode = null;
              }
            } else {
              hoveredNode = null;
            }

            // find proper cursor position for selected node
            start = cursorNode.getCursorFlagsAt(charIndex) | end & PARENT;
            if (start != end) {
              selectionStart = start;
              selectionEnd = start;
              cursorListener.setCursorStart(start);
              cursorListener.setCursorEnd(start);
            }

          }
        }
      }
    }
  }

  /**
   * Among word-break named nodes whose text range holds the position, each end counting only when
   * its inclusive flag is set, a later match replaces the pick when its range start exceeds the
   * pick's start index. Every word-break node needs a text range.
   */
  protected void updateActiveNode(int selectionPosition) {
    activeNode = null;
    for (LayoutNode node : namedNodes.values()) {
      if (node.isWordBreak()) {
        BoxList textRange = node.getTextRange();
        int start = textRange.start;
        int end = textRange.end;
        if ((start < selectionPosition || (start == selectionPosition && textRange.startInclusive))
            && (selectionPosition < end || (end == selectionPosition && textRange.endInclusive))) {
          if (activeNode != null) {
            if (start > activeNode.getStartIndex()) {
              activeNode = node;
            }
          } else {
            activeNode = node;
          }
        }
      }
    }
  }

  /**
   * Walks up from the cursor node and returns the first node, itself included, that is a script of
   * a sub, sup, subsup, under, over or underover box, or any child of a fraction; it returns that
   * child, not the box, or null.
   */
  protected LayoutNode findParentNode() {
    if (cursorNode != null) {
      for (LayoutNode ch = cursorNode; ch != null; ch = ch.getParent()) {
        LayoutNode p = ch.getParent();
        if (p instanceof UnderscriptElement && ((UnderscriptElement) p).getUnderscript() == ch
            || p instanceof SupBox && ((SupBox) p).getSuperscript() == ch
            || p instanceof SubSupBox
            && (((SubSupBox) p).getSubscript() == ch || ((SubSupBox) p).getSuperscript() == ch)
            || p instanceof FractionNode
            || p instanceof SubBox && ((SubBox) p).getSubscript() == ch
            || p instanceof OverBox && ((OverBox) p).getOverscript() == ch
            || p instanceof UnderOverElement
            && (((UnderOverElement) p).getUnderscript() == ch || ((UnderOverElement) p)
                .getOverscript() == ch)) {
          return ch;
        }
      }
    }
    return null;
  }

  public ErrorReport getMetrics() {
    return this.metrics;
  }

  /**
   * focusPadding becomes the drawable's padding, or an empty Rect when the drawable is null, so it
   * is non-null after this call; lineMode is set here too.
   */
  public void setFocusDrawable(Drawable drawable, boolean lineMode) {
    this.focusDrawable = drawable;
    this.focusPadding = new Rect();
    this.lineMode = lineMode;
    if (this.focusDrawable != null) {
      this.focusDrawable.getPadding(focusPadding);
    }
  }

  /**
   * Same pattern for the edge highlight drawable and its padding.
   */
  public void setEdgeDrawable(Drawable edgeDrawable) {
    this.edgeDrawable = edgeDrawable;
    this.edgePadding = new Rect();
    if (this.edgeDrawable != null) {
      this.edgeDrawable.getPadding(edgePadding);
    }
  }

  public boolean isEditable() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  /**
   * Also passes the new x offset to cursorListener, when set.
   */
  @Override
  public void setOffsetX(float offsetX) {
    super.setOffsetX(offsetX);
    if (cursorListener != null)
      cursorListener.setShiftX(offsetX);
  }

  /**
   * The padding is an empty Rect when the drawable is null; measure treats a never-set padding as
   * zero.
   */
  public void setBackgroundDrawable(Drawable backgroundDrawable) {
    Rect rect = new Rect();
    if (backgroundDrawable != null) {
      backgroundDrawable.getPadding(rect);
    }
    this.backgroundDrawable = backgroundDrawable;
    this.backgroundPadding = rect;
  }

  public LayoutNode getSelectedNode() {
    return selectedNode;
  }

  public void setSelectedNode(LayoutNode selectedNode) {
    this.selectedNode = selectedNode;
  }

  public void setMarkerDrawable(Drawable markerDrawable) {
    this.markerDrawable = markerDrawable;
  }

  @Override
  public StyleAttributes getSpec() {
    return null;
  }

  @Override
  public void collectChildren(List<LayoutNode> result) {
  }

  public List<LayoutNode> getChildren() {
    return children;
  }

  public void setChildren(List<LayoutNode> children) {
    this.children = children;
  }

  public float getCursorX() {
    return cursorX;
  }

  public float getCursorY() {
    return cursorY;
  }

  public boolean isCursorFound() {
    return cursorFound;
  }

  /**
   * 0 when there is no cursor node.
   */
  public float getCursorFontSize() {
    return cursorNode != null ? cursorNode.getPage().fontSize : 0;
  }

  /**
   * Reports the selection start and end as this node's index range.
   */
  @Override
  public int getStartIndex() {
    return selectionStart;
  }

  public void setSelectionStart(int selectionStart) {
    this.selectionStart = selectionStart;
  }

  @Override
  public int getEndIndex() {
    return selectionEnd;
  }

  public void setSelectionEnd(int selectionEnd) {
    this.selectionEnd = selectionEnd;
  }

  @Override
  public void applyStyle(MathStyle page) {
    super.applyStyle(page);
    textColor = new ColorValue(0x20000000 + (page.flags & 0xFFFFFF));
  }

  public void setHoveredNode(LayoutNode hoveredNode) {
    this.hoveredNode = hoveredNode;
  }

}
