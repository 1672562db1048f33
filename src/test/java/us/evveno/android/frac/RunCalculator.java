package us.evveno.android.frac;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import us.evveno.android.frac.base.ViewIds;
import us.evveno.android.math.MathItem;

/**
 * Start command (not run by a plain `mvn test`):
 * mvn -B -q test -Dtest=RunCalculator -Dlines='1/2+1 2/3;Ans*3' -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the app as Android does (manifest, FracApplication, launcher StartActivity, then the
 * FracActivity it opens), clears the worksheet, types the lines on the calculator's keyboard
 * (new-line key between them), waits for the results, prints them and writes a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunCalculator {

    private static final Pattern RESULT = Pattern.compile("copy='([^']*)'");

    @Test
    public void run() throws Exception {
        String[] lines = System.getProperty("lines", "1/2+1 2/3").split(";");
        File png = new File(System.getProperty("png", "target/calculator.png"));

        CalculatorDriver d = new CalculatorDriver();
        FracActivity a = d.launch();
        d.waitComputed();
        // a long press on the delete button clears the worksheet
        a.findViewById(ViewIds.buttonDelete).performLongClick();
        StringBuilder typed = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            typed.append(i > 0 ? "\n" : "").append(lines[i]);
        }
        d.type(typed.toString());
        d.waitComputed();

        for (MathItem item : a.history.getItems()) {
            String result;
            if (item.getError() != null) {
                result = "error: " + item.getError();
            } else if (item.getRenderedText() == null) {
                result = "";
            } else {
                Matcher m = RESULT.matcher(item.getRenderedText());
                result = m.find() ? m.group(1) : item.getRenderedText();
            }
            System.out.println(item.getText() + "  =>  " + result);
        }

        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = png.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
