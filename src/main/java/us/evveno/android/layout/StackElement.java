/*
 * Presents a group of rows as a stack: measure sets up the group's alignment, measures and
 * arranges it with the style's spacer as column gap, then shifts the box vertically by the
 * baseline rule and horizontally to start at x = 0. draw and collectChildren delegate to the group
 * at its stored offset.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class StackElement extends LayoutNode {
    protected StackStyle style;
    protected Group group;

    protected List<Float> widths;
    protected float scriptHeight;
    protected float baseHeight;

    public StackElement(StackStyle style) {
        super(style);
        this.style = style;
        // The group gets its own style carrying only the stack's decoration and color.
        GroupStyle groupStyle = new GroupStyle();
        groupStyle.decoration = style.decoration;
        groupStyle.color = style.color;
        group = new Group(groupStyle);
    }

    @Override
    public boolean isEmpty() {
        return group.isEmpty();
    }

    @Override
    public void applyStyle(MathStyle styleData) {
        super.applyStyle(styleData);
        group.applyStyle(styleData);
    }

    @Override
    public void measure(MeasureContext context, LayoutNode parent) {
        super.measure(context, parent);

        paint = new Paint(context.getPaint());
        paint.setTextSize(page.fontSize);

        baseHeight = context.getBaselineOffset(paint);

        // Alignment setup precedes alignTo and measure; if setAlignmentAt changes the column
        // count, it runs once more with the new count.
        group.setOffset(0);
        group.setAlignment(style.alignment);
        int columnCount = group.getHeight();
        int decimalIndex = group.getAlignOffset();
        group.setAlignmentAt(style.alignment, columnCount, decimalIndex);
        if (group.getHeight() != columnCount) {
            group.setAlignmentAt(style.alignment, group.getHeight(),
                    decimalIndex);
            columnCount = group.getHeight();
        }
        group.alignTo(null);

        group.measure(context, this);
        // The resolved spacer becomes the gap between columns in arrange.
        scriptHeight = context.resolveLength(style.spacer, paint);
        widths = group.getWidths();
        group.arrange(widths, scriptHeight, style.lineAlign);
        bounds = new RectF(group.getBounds());
        float h2 = bounds.centerY();
        // axis centers the box on the baseline offset, center and baseline both center it on y =
        // 0, top and bottom put that edge at 0; a null align skips this. A box from -30 to 10,
        // centered, becomes -20 to 20.
        if (style.baseline.align != null) {
            switch (style.baseline.align) {
                case axis: {
                    bounds.offset(0, baseHeight - h2);
                    break;
                }
                case center: {
                    bounds.offset(0, -h2);
                    break;
                }
                case baseline: {
                    bounds.offset(0, -h2);
                    break;
                }
                case top:
                    bounds.offset(0, -bounds.top);
                    break;
                case bottom:
                    bounds.offset(0, -bounds.bottom);
                    break;
            }
        }
        // The group is translated by minus the box's left and by its shifted top, and the box
        // itself then starts at x = 0.
        group.offsetX = -bounds.left;
        group.offsetY = bounds.top;
        bounds.offset(-bounds.left, 0);
    }

    protected static boolean debugEnabled = false;
    protected static Paint debugPaint;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (debugEnabled && debugPaint == null) {
            debugPaint = new Paint();
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setStrokeWidth(0.0f);
            debugPaint.setColor(0xffff8080);
        }
        canvas.translate(group.offsetX, group.offsetY);
        group.draw(canvas);
        canvas.translate(-group.offsetX, -group.offsetY);
    }

    @Override
    public StyleAttributes getSpec() {
        return getStyle();
    }

    public StackStyle getStyle() {
        return style;
    }

    @Override
    public void collectChildren(List<LayoutNode> tokens) {
        group.collectChildren(tokens);
    }

    public Group getGroup() {
        return group;
    }

    @Override
    public String toString() {
        return "MStack [group=" + group + "]";
    }

}
