/*
 * Lays out one stack row as a sequence of cells, each spanning getHeight columns, numbered left to
 * right across the row. setColumns counts the columns and finds the decimal column; setOffset then
 * setAlignment turn the cell alignment into alignOffset, which alignTo uses to pair each column
 * with a carry. measure collects one natural width per column, and arrange places the cells using
 * shared column widths and a gap.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.util.NumberSeparators;

public class RowElement extends Block {
    protected RowStyle style;
    protected List<Data> columns;
    protected List<Float> widths;
    protected float spacing;
    protected ColumnAlign align;
    protected int baseOffset;
    protected int alignOffset;
    // parameters for implicit column alignment
    protected int decimalIndex = -1;
    protected int columnCount = 0;

    public RowElement(RowStyle style) {
        super(style);
        this.style = style;
    }

    @Override
    public boolean isEmpty() {
        boolean empty = true;
        for (Data col : columns) {
            if (!col.isEmpty()) {
                empty = false;
                break;
            }
        }
        return empty;
    }

    @Override
    public void applyStyle(MathStyle parentSpec) {
        super.applyStyle(parentSpec);
        for (Data col : columns) {
            col.applyStyle(parentSpec);
        }
    }

    @Override
    public void setOffset(int curpos) {
        // The row's starting column plus the style's gap.
        baseOffset = curpos + style.gap;
    }

    @Override
    public void setAlignment(CellAlign fixedAlignSpec) {
        // alignOffset is the anchor's distance in columns from the row's right end, minus
        // baseOffset: 0 for right, all columns for left, half rounded up for center, the decimal
        // column onward for decimalpoint. "123.45" with baseOffset 0 gives 6 - 3 = 3.
        switch (fixedAlignSpec) {
            case left:
                alignOffset = -baseOffset + columnCount;
                break;
            case right:
                alignOffset = -baseOffset;
                break;
            case center:
                alignOffset = -baseOffset + (columnCount + 1) / 2;
                break;
            case decimalpoint:
                alignOffset = -baseOffset + columnCount - this.decimalIndex;
                break;
        }
    }

    @Override
    public void setAlignmentAt(CellAlign fixedAlignSpec, int columnCount, int decimalIndex) {
    }

    @Override
    public void alignTo(Carries superCarries) {
        if (superCarries != null) {
            List<Carry> cols = superCarries.getColumns();
            // Carry index for row column 0, found by lining up both anchors: a 6-column row with
            // alignOffset 3 under carries of height 4 and alignOffset 1 gives -(6 - 3 - 3) = 0.
            int baseIndex = -(columnCount - alignOffset - (superCarries.getHeight() - superCarries.getAlignOffset()));
            for (int i = 0; i < columns.size(); i++) {
                Data col = columns.get(i);
                for (int j = 0; j < col.getHeight(); j++) {
                    Carry carry = null;
                    // Columns outside the carries still get a call, with null, so each cell hears
                    // once per column it spans.
                    if (baseIndex >= 0 && baseIndex < cols.size()) {
                        carry = cols.get(baseIndex);
                    }
                    col.inheritStrikes(carry, j);
                    baseIndex++;
                }
            }
        }
    }

    @Override
    public void measure(MeasureContext context, LayoutNode parent) {
        super.measure(context, parent);
        this.paint = new Paint(context.getPaint());

        for (Data col : columns) {
            col.measure(context, this);
        }
        bounds = new RectF();
        widths = new ArrayList<Float>();
        // Cells sit side by side at natural size, each shifted to the current right edge; their
        // widths are concatenated in the same order.
        for (Data col : columns) {
            RectF b = new RectF(col.getBounds());
            b.offset(bounds.right, 0.0f);
            bounds.union(b);
            widths.addAll(col.getWidths());
        }
        expandBounds(context, bounds, page.cramped);

    }

    /**
     * widths must cover every row column from the first; each cell gets the slice for its span and
     * starts after all earlier widths plus one gap per earlier column. Spans 2 and 1, widths 10,
     * 4, 10, gap 2: the second cell starts at 14 + 4 = 18.
     */
    @Override
    public void arrange(List<Float> widths, float columnGap, ColumnAlign fixedAlign) {
        this.spacing = columnGap;
        this.align = fixedAlign;
        bounds = new RectF();
        float offsetX = 0.0f;
        int base = 0;
        for (int i = 0; i < columns.size(); i++) {
            Data col = columns.get(i);
            int span = col.getHeight();
            col.arrange(widths.subList(base, base + span), columnGap, fixedAlign);
            RectF b = col.getBounds();
            col.offsetX = offsetX;
            col.offsetY = 0.0f;
            offsetX += span * columnGap;
            for (int j = base; j < base + span; j++) {
                offsetX += widths.get(j);
            }
            // add moved bounds
            RectF b2 = new RectF(b);
            b2.offset(col.offsetX, 0.0f);
            bounds.union(b2);
            base += span;
        }
    }

    protected static boolean debugEnabled = false;
    protected static Paint debugPaint;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (debugEnabled && debugPaint == null) {
            debugPaint = new Paint();
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setStrokeWidth(1.0f);
            debugPaint.setColor(0xff80ff80);
        }
        for (int i = 0; i < columns.size(); i++) {
            Data col = columns.get(i);
            canvas.translate(col.offsetX, col.offsetY);
            col.draw(canvas);
            canvas.translate(-col.offsetX, -col.offsetY);
        }
    }

    @Override
    public StyleAttributes getSpec() {
        return getStyle();
    }

    public RowStyle getStyle() {
        return style;
    }

    @Override
    public void collectChildren(List<LayoutNode> tokens) {
        for (Data col : columns) {
            col.collectChildren(tokens);
        }
    }

    public List<Data> getColumns() {
        return columns;
    }

    /**
     * Call once: columnCount and decimalIndex are never reset, so a second call keeps counting.
     */
    public void setColumns(List<Data> columns) {
        this.columns = columns;
        // detect decimal point
        for (Data child : columns) {
            if (child instanceof NumberElement) {
                String text = ((NumberElement) child).token.getText();
                int len = text.length();
                for (int i = 0; i < len; i++) {
                    char c = text.charAt(i);
                    // Only the first separator in the row counts; the locale separator and '.'
                    // both qualify.
                    if (this.decimalIndex == -1 && (NumberSeparators.decimalSeparator == c || '.' == c)) {
                        this.decimalIndex = columnCount + i;
                    }
                }
                // A number cell without a separator puts the decimal column right after it, so
                // later cells cannot change it: "12" then "3.5" gives 2.
                if (this.decimalIndex == -1) {
                    this.decimalIndex = columnCount + len;
                }
            }
            columnCount += child.getHeight();
        }
        // With no number cell the decimal column is the row's end, so decimalpoint aligns like
        // right.
        if (this.decimalIndex == -1) {
            this.decimalIndex = columnCount;
        }
    }

    @Override
    public int getAlignOffset() {
        return alignOffset;
    }

    @Override
    public int getHeight() {
        return columnCount;
    }

    @Override
    public List<Float> getWidths() {
        return widths;
    }

    @Override
    public String toString() {
        return "MSRow [columns=" + columns + "]";
    }

}
