package us.evveno.android.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.evveno.android.util.AppPreferences;

/**
 * Typed lines through the loader FracActivity builds from the preferences, called as RenderTask
 * calls it: evaluate once (the parsed input), then evaluateAt one line at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class MathLoaderTest {

    private MathLoader loader(String... prefs) {
        SharedPreferences.Editor ed = AppPreferences.defaultPrefs(RuntimeEnvironment.getApplication()).edit().clear();
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1].equals("true") || prefs[i + 1].equals("false")) {
                ed.putBoolean(prefs[i], Boolean.parseBoolean(prefs[i + 1]));
            } else {
                ed.putString(prefs[i], prefs[i + 1]);
            }
        }
        ed.commit();
        return new MathLoader(AppPreferences.loadSettings(RuntimeEnvironment.getApplication(), 0));
    }

    private static List<MathItem> items(String... lines) {
        List<MathItem> items = new ArrayList<MathItem>();
        for (String line : lines) {
            items.add(new MathItem(line));
        }
        return items;
    }

    /** Runs the lines to the end; returns the number of evaluateAt steps. */
    private static int run(MathLoader loader, List<MathItem> items) {
        ParseHandle handle = loader.newHandle();
        assertTrue(loader.evaluate(items, handle));
        int calls = 1;
        while (loader.evaluateAt(items, handle, 1)) {
            calls++;
        }
        return calls;
    }

    /** The shown answer (the copy text of the result), or null when the line has none. */
    private static String shown(MathItem item) {
        String mml = item.getRenderedText();
        int at = mml == null ? -1 : mml.indexOf(" copy='");
        return at < 0 ? null : mml.substring(at + 7, mml.indexOf('\'', at + 7));
    }

    private static String answers(MathLoader loader, String... lines) {
        List<MathItem> items = items(lines);
        run(loader, items);
        StringBuilder sb = new StringBuilder();
        for (MathItem item : items) {
            sb.append(sb.length() > 0 ? " | " : "").append(shown(item));
        }
        return sb.toString();
    }

    @Test
    public void settingsChooseHowTheAnswerIsShown() {
        List<MathItem> items = items("1/2+1 2/3");
        run(loader("showAnswer", "false"), items);
        // without answers the line stays as typed, stacked
        assertNull(shown(items.get(0)));
        assertTrue(items.get(0).getRenderedText().contains("<mfrac><mn range='0,1'>1</mn><mn range='2,3'>2</mn></mfrac>"));
    }

    @Test
    public void worksheetCarriesDefinitionsAnsAndLabelsPastABadLine() {
        MathLoader loader = loader();
        List<MathItem> items = items("x=3", "x+1 //next", "Ans*2", "2+", "Ans+x");
        // one line per step, but a failed line does not use up its step
        assertEquals(4, run(loader, items));
        assertNull(shown(items.get(0)));
        assertEquals("4", shown(items.get(1)));
        assertEquals("8", shown(items.get(2)));
        assertNull(items.get(3).getRenderedText());
        assertNotNull(items.get(3).getError());
        // the bad line leaves Ans and x as they were
        assertEquals("11", shown(items.get(4)));
        assertNull(items.get(4).getError());
    }

    @Test
    public void cancelledRunLeavesTheLineForTheNextRun() {
        MathLoader loader = loader();
        List<MathItem> items = items("2*3");
        ParseHandle handle = loader.newHandle();
        loader.evaluate(items, handle);
        handle.cancel();
        assertFalse(loader.evaluateAt(items, handle, 1));
        assertTrue(items.get(0).isEditable());
        assertNull(shown(items.get(0)));
        items.get(0).setActive(true);
        run(loader, items);
        assertEquals("6", shown(items.get(0)));
    }

    @Test
    public void numberFormatsAndRadixLiterals() {
        assertEquals("0xFF | 0xC | 0x2.8", answers(loader("numberFormat", "hexadecimal", "showSteps", "false"),
                "255", "0b101+0o7", "10/4"));
        // exact answers keep the radix of the literal
        assertEquals("0x20", answers(loader(), "0x1F+1"));
    }

    @Test
    public void percentMode() {
        assertEquals("2001/10", answers(loader("percentMode", "false"), "200+10%"));
    }

    @Test
    public void degreesAndDmsEntry() {
        assertEquals("0.5 | 31&#xb0;15&#x2032;36&#x2033; | 3&#xb0;0&#x2032;",
                answers(loader("trigMode", "degrees"), "sin(30)", "30°15′36″+1°", "1°30′*2"));
    }
}
