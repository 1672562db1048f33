/*
 * Stacks the FormulaBox entries vertically and records their union as this node's bounds. Each
 * entry is placed with its top at the bottom of everything measured before it, and is widened for
 * a trailing icon when it needs one. draw skips entries outside the canvas clip, and indexAt
 * hit-tests the same rectangles, icon area included. setBackground supplies the padding that
 * measure and indexAt read, so it must be called before either. The selected index decides which
 * entry is marked editable.
 */
package us.evveno.android.math;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.layout.LayoutNode;
import us.evveno.android.layout.MNumber;
import us.evveno.android.layout.MeasureContext;
import us.evveno.android.layout.PhantomBox;
import us.evveno.android.layout.RowAttributes;
import us.evveno.android.layout.RowBox;
import us.evveno.android.layout.StyleAttributes;
import us.evveno.android.layout.StyledBox;

/**
 * Manages the layout of the list of text blocks as a collection of FormulaBox entries.
 */
public class LineLayout extends LayoutNode {
    /**
     * List order is the vertical order, because measure places each entry below the previous ones.
     */
    public List<FormulaBox> entries = new ArrayList<FormulaBox>();

    /**
     * A value of -1, or any index outside the list, means no entry is selected.
     */
    private int selectedIndex = -1;

    /**
     * Stays null until setBackground runs, and becomes an empty Rect when the background is null.
     */
    private Rect padding;
    private Drawable selection;
    private Drawable overlay;
    private Drawable marker;
    private Drawable prefixIcon;
    private Drawable suffixIcon;
    private Drawable background;

    /**
     * Intrinsic icon widths cached by the setters; they stay 0 until an icon is set.
     */
    private int prefixWidth;
    private int suffixWidth;

    private MathItemList callback;

    public LineLayout(MathItemList callback) {
        super(new StyleAttributes());
        this.callback = callback;
        // The starting vertical shift comes from the callback, so a new layout keeps the shift
        // that setOffsetY last stored there.
        offsetY = callback.getShiftY();
    }

    @Override
    /**
     * Measures each formula node and finds their bounding rectangle.
     */
    public void measure(MeasureContext measureContext, LayoutNode parent) {
        // Starts empty at the origin. For example, a first entry with bounds top -20 and bottom 10
        // gets offset 20, so the union's bottom is 30. A second entry with top -15 then gets
        // offset 45.
        final RectF rect = new RectF();
        for (int i = 0; i < entries.size(); i++) {
            FormulaBox line = entries.get(i);
            MathItem data = line.cursorListener;
            // A null format is what rendering leaves when an item has no text, so the entry still
            // gets a measurable row.
            if (data.getFormat() == null) {
                // Create a placeholder row for entries without content
                RowBox placeholder = createPlaceholder(measureContext);
                line.cursorListener.setFormat(placeholder);
            }
            layoutEntry(measureContext, rect, line);
            // setSelectedIndex acts only when the index changes, so the selected entry is also
            // marked editable here on every measure.
            if (selectedIndex == i) {
                line.setEditable(true);
            }
        }
        // With no entries this stays an empty rect at the origin.
        bounds = rect;
    }

    /**
     * Sets up one entry's drawables, lays it out from its item, places it below rect.bottom and
     * grows rect by its page-space rectangle, widened for a trailing icon. Returns the same line.
     */
    protected FormulaBox layoutEntry(MeasureContext measureContext, final RectF rect, FormulaBox line) {
        MathItem data = line.cursorListener;

        // A reference comparison: it is true when the item holds a different annotation list
        // object from the one set on the line last time.
        boolean annotationsChanged = line.getChildren() != data.getAnnotations();

        // maxWidth receives the base font size less the background's left and right padding,
        // e.g. 400 - 12 - 12 = 376.
        line.maxWidth = measureContext.getBaseFontSize() - padding.left - padding.right;
        line.setBackgroundDrawable(background);
        line.setFocusDrawable(selection, false);
        line.setEdgeDrawable(overlay);
        line.setMarkerDrawable(getMarker());
        // Layout and children are set before measure, which works on them.
        line.layoutSequence(data.getFormat(), measureContext);
        line.setChildren(data.getAnnotations());
        line.measure(measureContext, this);
        RectF bounds = line.getBounds();
        line.setOffsetX(data.getShiftX());
        line.setOffsetY(rect.bottom - bounds.top);
        // A non-null error here is what makes the entry reserve and later draw the prefix icon.
        line.metrics = data.getError();
        line.setParent(this);

        // restore previous selection if annotations have changed
        if (annotationsChanged) {
            line.setCursor(null, 0, 0);
            // The old cursor is dropped first, and the selection is then rebuilt from the item's
            // stored cursor start and index.
            line.updateSelection(data.getCursorStart(), data.getIndex());
        }

        // grow to the stored size if it is larger, otherwise store the measured size
        if (data.isEditable()) {
            // Stored offsetX holds a height and offsetY a width, as the else branch writes them,
            // so an editable entry grows to its stored size but never shrinks. Example: stored
            // height 80 and measured height 60 add 20 to the bottom.
            float offsetX = data.getOffsetX();
            if (offsetX > bounds.height()) {
                bounds.bottom += offsetX - bounds.height();
            }
            float offsetY = data.getOffsetY();
            if (offsetY > bounds.width()) {
                bounds.right += offsetY - bounds.width();
            }
        } else {
            data.setOffsetX(bounds.height());
            data.setOffsetY(bounds.width());
        }

        // Copied so that moving r into page coordinates leaves the entry's own bounds untouched.
        RectF r = new RectF(bounds);
        r.offset(line.getOffsetX(), line.getOffsetY());
        // focused is recomputed on every layout, and draw and indexAt read it.
        line.focused = false;
        if (prefixIcon != null && line.metrics != null) {
            r.right += padding.right + prefixWidth;
        } else if (suffixIcon != null && data.hasLabel() && TextUtils.isEmpty(data.getText())) {
            line.focused = true;
            r.right += suffixWidth;
        }
        rect.union(r);
        return line;
    }

    /**
     * Creates a placeholder block for an entry without content.
     */
    protected RowBox createPlaceholder(MeasureContext measureContext) {
        // The placeholder row is sized by a single "0" digit wrapped in a PhantomBox.
        MNumber zero = new MNumber(new StyledBox());
        zero.setText("0");
        PhantomBox phantom = new PhantomBox(new StyleAttributes());
        phantom.setEnclosed(zero);

        RowBox row = new RowBox(new RowAttributes());
        row.setChild(phantom);
        row.applyStyle(page);
        row.measure(measureContext, this);
        return row;
    }

    @Override
    /**
     * Displays all visible formula nodes within the view port.
     */
    public void draw(Canvas canvas) {
        Rect areaClip = canvas.getClipBounds();
        final float clipTop = areaClip.top;
        final float clipBottom = areaClip.bottom;

        canvas.save();
        for (int i = 0; i < entries.size(); i++) {
            FormulaBox line = entries.get(i);
            if (line != null) {
                RectF bounds = line.getBounds();
                float lineY = line.getOffsetY();
                // Offsets move the entry into page space. Example: bounds -20..10 at offset 100
                // span 80..110, so a clip of 0..50 skips the entry because 80 > 50.
                if (bounds.bottom + lineY < clipTop || bounds.top + lineY > clipBottom)
                    continue;

                // Icons are drawn relative to the entry's origin, and the translation is undone
                // after them.
                canvas.translate(line.getOffsetX(), line.getOffsetY());
                line.draw(canvas);

                if (prefixIcon != null && line.metrics != null) {
                    // draw the icon vertically centered to the right of the whole line
                    float dx = line.getWidth() + padding.right;
                    float dy = (line.getHeight() - prefixIcon.getBounds().height()) / 2;
                    canvas.translate(dx, dy);
                    prefixIcon.draw(canvas);
                    canvas.translate(-dx, -dy);
                }
                // layoutEntry sets focused only when suffixIcon is non-null, so the icon exists
                // here.
                if (line.focused) {
                    float dx = line.getWidth() + padding.right;
                    float dy = (line.getHeight() - suffixIcon.getBounds().height()) / 2;
                    canvas.translate(dx, dy);
                    suffixIcon.draw(canvas);
                    canvas.translate(-dx, -dy);
                }
                canvas.translate(-line.getOffsetX(), -line.getOffsetY());
            }
        }
        canvas.restore();
    }

    public float getContentWidth() {
        // Valid only after measure has set bounds.
        return bounds.width();
    }

    public float getContentHeight() {
        return bounds.height();
    }

    public float getFirstHeight() {
        return entries.size() == 0 ? 0 : entries.get(0).getHeight();
    }

    public float getLastOffset() {
        return entries.size() == 0 ? 0 : entries.get(entries.size() - 1).getOffsetY();
    }

    /**
     * Returns the index of the line at coordinate x, y.
     */
    public int indexAt(float x, float y) {
        // Entries are tested in order and the first match wins. The result is -1 when none
        // matches.
        for (int i = 0; i < entries.size(); i++) {
            FormulaBox line = entries.get(i);
            float left = line.getTotalOffsetX();
            float top = line.getTotalOffsetY();
            RectF rect = line.getBounds();

            float dx = x - left;
            float dy = y - top;

            // Widens the hit area to match layoutEntry. Example: rect.right 300, padding 12 and
            // prefixWidth 24 make an error entry hit-testable up to 336.
            float right = rect.right + (line.metrics == null ?
                    (line.focused ? padding.right + suffixWidth : 0) : padding.right + prefixWidth);

            if (dx >= rect.left && dx < right &&
                    dy >= rect.top && dy < rect.bottom) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the selected entry, or null if none is selected.
     */
    public FormulaBox getSelected() {
        // Returns null for -1 and for an index left out of range after the list changed.
        return selectedIndex >= 0 && selectedIndex < entries.size() ? entries.get(selectedIndex) : null;
    }

    public FormulaBox getEntry(int index) {
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    public List<FormulaBox> getEntries() {
        // Returns the live list, so changes made through it affect layout and drawing.
        return entries;
    }

    public void setBackground(Drawable drawable) {
        // A null drawable gives zero padding on every side.
        Rect padding = new Rect();
        if (drawable != null) {
            drawable.getPadding(padding);
        }
        this.padding = padding;
        this.background = drawable;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Clears editable on the old entry before setting it on the new one, and does nothing when the
     * index is unchanged.
     */
    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            FormulaBox line = getSelected();
            if (line != null) {
                line.setEditable(false);
            }
            selectedIndex = index;
            line = getSelected();
            if (line != null) {
                line.setEditable(true);
            }
        }
    }

    public int getPaddingRight() {
        return padding.right;
    }

    public void setPrefixIcon(Drawable prefixIcon) {
        if (prefixIcon != null) {
            prefixWidth = prefixIcon.getIntrinsicWidth();
            // Bounds start at the origin because draw translates the canvas to the icon position.
            prefixIcon.setBounds(0, 0, prefixWidth, prefixIcon.getIntrinsicHeight());
        }
        this.prefixIcon = prefixIcon;
    }

    public void setSuffixIcon(Drawable suffixIcon) {
        if (suffixIcon != null) {
            suffixWidth = suffixIcon.getIntrinsicWidth();
            suffixIcon.setBounds(0, 0, suffixWidth, suffixIcon.getIntrinsicHeight());
        }
        this.suffixIcon = suffixIcon;
    }

    public void setSelectionDrawable(Drawable drawable) {
        this.selection = drawable;
    }

    public void setOverlay(Drawable overlay) {
        this.overlay = overlay;
    }

    @Override
    public void setOffsetY(float offset) {
        super.setOffsetY(offset);
        // Mirrors the shift into the callback, which the constructor of the next layout reads
        // back.
        if (callback != null) {
            callback.setShiftY(offset);
        }
    }

    @Override
    public void collectChildren(List<LayoutNode> list) {
        // entries are not collected as children
    }

    @Override
    public StyleAttributes getSpec() {
        return null;
    }

    public Drawable getMarker() {
        return marker;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }
}
