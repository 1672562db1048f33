/*
 * Forms the abstract base of a layout tree node: it holds a style page, a parent link, bounds,
 * offsets, an optional Editable, and the text range and link info copied from its StyleAttributes.
 * Subclasses supply getSpec and collectChildren. applyStyle fills unset colors on that spec,
 * measure records the parent, and draw fills the bounds with the decoration color. The cursor
 * queries read cursorRange and split the bounds at their horizontal center, so bounds must be set
 * first.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Selection;

import java.util.List;

import us.evveno.android.layout.model.ColorValue;
import us.evveno.android.layout.text.CopyInfo;
import us.evveno.android.layout.text.BoxList;

public abstract class LayoutNode implements NodeLayout {
    // Style
    protected MathStyle page;

    // State
    protected NodeState state = NodeState.Normal;

    protected String name;
    /**
     * Null until a range is supplied; every index and line query then returns -1 or false, and
     * isLaidOut reports exactly this.
     */
    protected BoxList cursorRange;
    protected CopyInfo link;

    // Tree structure
    protected LayoutNode parent;

    // Positioning and measurement
    protected Paint paint;
    /**
     * getBounds, getOuterBounds and getInnerBounds all return this same object; the cursor methods
     * read its center and edges.
     */
    protected RectF bounds;
    protected Editable text;
    protected float offsetX, offsetY;
    protected float extraSpace;

    /**
     * Only name, text range and link come from attrs; the page, paint and bounds stay unset until
     * later calls.
     */
    public LayoutNode(StyleAttributes attrs) {
        name = attrs.name;
        cursorRange = attrs.boxes;
        link = attrs.boxFactory;
    }

    public RectF getBounds() {
        return bounds;
    }

    public RectF getOuterBounds() {
        return bounds;
    }

    public RectF getInnerBounds() {
        return bounds;
    }

    public boolean isEmpty() {
        return false;
    }

    /**
     * Only a null color or decoration is filled from the page, so values set on the spec win; the
     * spec object itself is changed, so later getSpec calls see the filled values.
     */
    @Override
    public void applyStyle(MathStyle newPage) {
        page = newPage;
        StyleAttributes attrs = getSpec();
        if (attrs != null) {
            if (attrs.color == null) {
                attrs.color = newPage.color;
            }
            if (attrs.decoration == null) {
                attrs.decoration = newPage.decoration;
            }
        }
    }

    /**
     * Only the parent is recorded here; getTotalOffsetX and getTotalOffsetY walk this link.
     */
    @Override
    public void measure(MeasureContext cxt, LayoutNode newParent) {
        parent = newParent;
    }

    public abstract void collectChildren(List<LayoutNode> children);

    /**
     * A decoration ARGB of 0 draws nothing; otherwise the whole bounds rectangle is filled, so
     * paint and bounds must already be set.
     */
    public void draw(Canvas canvas) {
        ColorValue decor = getSpec().decoration;
        if (decor.getArgb() != 0) {
            paint.setColor(decor.getArgb());
            canvas.drawRect(bounds, paint);
        }
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public LayoutNode getParent() {
        return parent;
    }

    public void setParent(LayoutNode parent) {
        this.parent = parent;
    }

    /**
     * Sums offsetX up the parent chain; with offsets 3, 5 and 2 from node to root the result is
     * 10.
     */
    public float getTotalOffsetX() {
        float x = offsetX;
        LayoutNode ancestor = parent;
        while (ancestor != null) {
            x += ancestor.offsetX;
            ancestor = ancestor.parent;
        }
        return x;
    }

    public float getTotalOffsetY() {
        float y = offsetY;
        LayoutNode ancestor = parent;
        while (ancestor != null) {
            y += ancestor.offsetY;
            ancestor = ancestor.parent;
        }
        return y;
    }

    public boolean hasText() {
        return text != null;
    }

    public int getSelectionEnd() {
        return text != null ? Selection.getSelectionEnd(text) : -1;
    }

    public RectF getCharBounds(int offset) {
        return null;
    }

    public abstract StyleAttributes getSpec();

    public void setState(NodeState state) {
        this.state = state;
    }

    /**
     * @return the absolute start index, only valid if isLaidOut() returns true.
     */
    public int getStartIndex() {
        return cursorRange != null ? cursorRange.start : -1;
    }

    /**
     * @return the absolute end index, only valid if isLaidOut() returns true
     */
    public int getEndIndex() {
        return cursorRange != null ? cursorRange.end : -1;
    }

    /**
     * @return the start index at the given screen position
     */
    public int getStartIndexAt(float x) {
        // The x argument is not consulted, so the result equals getStartIndex.
        return cursorRange != null ? cursorRange.start : -1;
    }

    /**
     * @return the end index at the given screen position
     */
    public int getEndIndexAt(float x) {
        return cursorRange != null ? cursorRange.end : -1;
    }
    
    /**
     * @return the preferred cursor index combined with cursor flags in the
     *         high bits, or -1 if not laid out
     */
    public int getCursorFlagsAt(float x) {

        // For an empty range, prevFlag is used when it is set and x is left of center; otherwise
        // nextFlag is used when set; otherwise both 0x1000000 and 0x2000000 are OR-ed onto end.
        // For a non-empty range, start 4 to end 7 with x left of center gives 4 | 0x1000000, and x
        // right of center gives 7 | 0x2000000.
        if (cursorRange != null) {
            if (cursorRange.start == cursorRange.end) {
                if (cursorRange.prevFlag != 0 && x < bounds.centerX()) {
                    return cursorRange.end | cursorRange.prevFlag;
                }
                if (cursorRange.nextFlag != 0) {
                    return cursorRange.end | cursorRange.nextFlag;
                }
                return cursorRange.end | 0x1000000 | 0x2000000;
            } 
            if (x < bounds.centerX()) {
                return cursorRange.start | 0x1000000;
            }
            return cursorRange.end | 0x2000000;            
        }            
        return -1;
    }

    /**
     * @return the X coordinate to draw the cursor
     */
    public float getCursorX(int offset) {
        // An empty range picks an edge from atLeft alone; otherwise offset 0x2000007 on range 4 to
        // 7 masks to 7, which exceeds 4, so the right edge is returned.
        if (cursorRange != null) {
            if (cursorRange.start == cursorRange.end) {
                return cursorRange.atLeft ? bounds.left : bounds.right;
            }
            // the low 12 bits hold the index
            if ((offset & 0xfff) <= cursorRange.start) {
                return bounds.left;
            }
            return bounds.right;
        }
        return Float.MIN_VALUE;
    }

    public boolean isLaidOut() {
        return cursorRange != null;
    }

    public boolean isLineStart() {
        return cursorRange != null ? cursorRange.lineStart : false;
    }

    public boolean isLineEnd() {
        return cursorRange != null ? cursorRange.lineEnd : false;
    }

    public boolean isWordBreak() {
        return cursorRange != null ? cursorRange.wordBreak : false;
    }

    public boolean hasLinkPadding() {
        return link != null ? link.selectable : false;
    }

    public String getLinkLabel() {
        return link != null ? link.text : null;
    }

    public String getName() {
        return name;
    }

    protected void expandBounds(MeasureContext cxt, RectF outBounds, boolean matrix) {
        // A line-start node or a node with text grows by the clip rect; a selectable link grows by
        // the padding rect only when neither holds. When matrix is true, the vertical growth uses
        // integer halving, so a top of 7 widens by 3.
        if ((cursorRange != null && cursorRange.lineStart) || hasText()) {
            // Extend to clip rect
            Rect cr = cxt.getClipRect();
            if (cr != null) {
                outBounds.left -= cr.left;
                outBounds.right += cr.right;
                if (matrix) {
                    outBounds.top -= cr.top / 2;
                    outBounds.bottom += cr.bottom / 2;
                } else {
                    outBounds.top -= cr.top;
                    outBounds.bottom += cr.bottom;
                }
            }
        } else if (link != null && link.selectable) {
            // Extend to padding rect
            Rect pr = cxt.getPaddingRect();
            if (pr != null) {
                outBounds.left -= pr.left;
                outBounds.right += pr.right;
                if (matrix) {
                    outBounds.top -= pr.top / 2;
                    outBounds.bottom += pr.bottom / 2;
                } else {
                    outBounds.top -= pr.top;
                    outBounds.bottom += pr.bottom;
                }
            }
        }
    }

    public BoxList getTextRange() {
        return cursorRange;
    }

    public CopyInfo getLink() {
        return link;
    }

    public MathStyle getPage() {
        return page;
    }

    /**
     * Writes straight into the spec; a later applyStyle keeps this value because it only fills
     * nulls.
     */
    public void setDecoration(ColorValue cv) {
        getSpec().decoration = cv;
    }
}
