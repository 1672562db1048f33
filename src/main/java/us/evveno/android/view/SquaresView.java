/*
 * Draws a square grid of thin lines over the whole view in the squares color. init fixes the cell
 * size at 29 dp, converted with a copy of the display metrics that ScreenUtils rescales, and
 * onDraw hands the view size to drawGrid.
 */
package us.evveno.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import us.evveno.android.common.ColorIds;
import us.evveno.android.util.ScreenUtils;

public class SquaresView extends View {

    private DisplayMetrics displayMetrics;
    private Paint paint;
    private float scale;
    private int spacing;

    public SquaresView(Context context) {
        super(context);
        init();
    }

    public SquaresView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SquaresView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init() {
        Resources resources = getResources();

        displayMetrics = new DisplayMetrics();
        // scaleDensity gets this copy, so the metrics object owned by the resources is not
        // touched.
        displayMetrics.setTo(resources.getDisplayMetrics());
        ScreenUtils.scaleDensity(displayMetrics, resources.getConfiguration());
        scale = 1f;
        spacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, displayMetrics);

        paint = new Paint();
        paint.setAntiAlias(true);
        int color = resources.getColor(ColorIds.squaresColor);
        paint.setColor(color);
        paint.setStrokeWidth(1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawGrid(canvas, getWidth(), getHeight());
    }

    public void drawGrid(Canvas canvas, float w, float h) {
        float dx, dy;
        dx = dy = spacing * scale;
        // Lines start half a cell from each edge: with a 58 px step and height 200, rows fall at
        // 29, 87 and 145.
        for(float y = dy / 2; y < h; y += dy) {
            canvas.drawLine(0f, y, w, y, paint);
        }
        for(float x= dx / 2; x < w; x += dx) {
            canvas.drawLine(x, 0f, x, h, paint);
        }
    }
}
