/*
 * Renders the math view's document into a PNG written to the output stream supplied by the
 * ScreenContentItem base. The bitmap has the size of the view's drawn area and is painted in
 * layers: background drawable, grid, a credit line at the bottom left, then the document shifted
 * so its drawn area starts at the origin. The view is switched to read-only only for the document
 * drawing.
 */
package us.evveno.android.frac.drawer;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.FileOutputStream;

import us.evveno.android.math.MathView;
import us.evveno.android.util.ScreenContentItem;

public class BitmapExporter extends ScreenContentItem {
    public MathView mathView;

    public BitmapExporter(Activity owner, MathView mathView1) {
        super(owner);
        mathView = mathView1;
    }

    @Override
    protected void writeContent(FileOutputStream out) {
        int width = mathView.getDrawWidth();
        int height = mathView.getDrawHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Resources resources = owner.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        Paint textPaint = new Paint();
        textPaint.setColor(resources.getColor(2131624018));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, dm));

        // Set the background
        Drawable bk = resources.getDrawable(2131623944);
        bk.setBounds(0, 0, width, height);
        bk.draw(canvas);

        // Draw the grid
        mathView.drawGrid(canvas, width, height);

        // An 8 dp inset is both the left margin of the text and the height of its baseline above
        // the bottom edge.
        float baseline = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);

        String poweredBy = resources.getString(2131230932);
        canvas.drawText(poweredBy, baseline, height - baseline, textPaint);

        // Translating by the negative draw offset moves the document's drawn area to the bitmap's
        // top-left corner.
        canvas.translate(-mathView.getDrawX(), -mathView.getDrawY());
        // Read-only is reset in finally, so an exception while drawing does not leave the view
        // locked.
        mathView.setReadOnly(true);
        try {
            mathView.drawDocument(canvas);
        } finally {
            mathView.setReadOnly(false);
        }

        // PNG is lossless, so the quality value 40 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, out);
    }
}
