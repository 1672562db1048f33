package us.evveno.android.kbd;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One &lt;Row&gt; or &lt;Panel&gt; of a keyboard: a strip standing beside the others along x.
 * Its keys flow left to right in lines; a nested &lt;Row&gt; (or a full line) starts a new line.
 * As in KeyboardLayout, height is the horizontal extent of the strip and width its vertical one.
 */
public class KeyRow {

    /** Horizontal extent in pixels (the strip's width on screen). */
    public int height;
    /** The extent the markup asks for. */
    public int defaultHeight;
    /** Vertical extent in pixels. */
    public int width;
    /** Screen x of the strip's left edge. */
    public int offset;
    /** Default key height. */
    public int keyHeight;
    /** &lt;0 sticks to the left edge (scrolls away first), &gt;0 to the right, 0 scrolls. */
    public int sticky;
    /** Pixels a scroll step shrinks or grows the strip by. */
    public int stepSize;
    public float scale = 1f;
    public CharSequence defaultStyle;
    public boolean focused;

    private final List<Key> keys = new ArrayList<Key>();
    private final List<Key> popupKeys = new ArrayList<Key>();
    private int activeIndex = -1;
    private int rowWidth;

    public KeyRow(Resources res, KeyboardLayout parent, XmlResourceParser parser) {
        String tag = parser.getName();
        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
        defaultHeight = KeyboardLayout.readDimensionInt(a, R.styleable.Keyboard_panelWidth,
                parent.keyboardWidth, parent.keyboardWidth, parent.keyboardWidth);
        height = defaultHeight;
        int keyWidth = KeyboardLayout.readDimensionInt(a, R.styleable.Keyboard_keyWidth,
                defaultHeight, defaultHeight, parent.keyWidth);
        keyHeight = KeyboardLayout.readDimensionInt(a, R.styleable.Keyboard_keyHeight,
                parent.keyboardHeight, parent.keyboardHeight, parent.keyHeight);
        int gap = KeyboardLayout.readDimensionInt(a, R.styleable.Keyboard_android_horizontalGap,
                defaultHeight, defaultHeight, parent.horizontalGap);
        int verticalGap = KeyboardLayout.readDimensionInt(a, R.styleable.Keyboard_android_verticalGap,
                parent.keyboardHeight, parent.keyboardHeight, parent.verticalGap);
        sticky = a.getInt(R.styleable.Keyboard_sticky, 0);
        stepSize = Math.max(1, KeyboardLayout.readDimensionInt(a, R.styleable.Keyboard_stepSize,
                defaultHeight, defaultHeight, keyWidth));
        defaultStyle = a.getText(R.styleable.Keyboard_style);
        if (defaultStyle == null) {
            defaultStyle = parent.style;
        }
        focused = a.getBoolean(R.styleable.Keyboard_focus, parent.focus);
        a.recycle();

        KeyParams params = new KeyParams(this);
        params.width = keyWidth;
        params.height = keyHeight;
        params.gap = gap;

        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int line = 0;
        int depth = 1;
        try {
            int event;
            while (depth > 0 && (event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    depth++;
                    String name = parser.getName();
                    if ("Key".equals(name)) {
                        params.rowIndex = line;
                        params.edgeFlags = (x == 0 ? 1 : 0) | (line == 0 ? 4 : 0);
                        Key key = new Key(res, params, x, y, parser);
                        if (key.xPos + key.width > defaultHeight + 1 && x > 0) {
                            // no room left on this line: the key starts the next one
                            y += lineHeight + verticalGap;
                            line++;
                            x = 0;
                            lineHeight = 0;
                            params.rowIndex = line;
                            params.edgeFlags = 1;
                            key.xPos = key.gap;
                            key.yPos = y;
                            key.rowIndex = line;
                            key.edgeFlags = (key.edgeFlags & ~4) | 1;
                        }
                        if (activeIndex == -1 && key.codes != null && key.codes.length > 0
                                && key.codes[0] == -1) {
                            activeIndex = keys.size();
                        }
                        keys.add(key);
                        if (key.popupKeys != null) {
                            popupKeys.addAll(key.popupKeys);
                        }
                        x = key.xPos + key.width;
                        rowWidth = Math.max(rowWidth, key.xPos + key.width);
                        lineHeight = Math.max(lineHeight, key.height);
                    } else if ("Row".equals(name) && x > 0) {
                        y += lineHeight + verticalGap;
                        line++;
                        x = 0;
                        lineHeight = 0;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    depth--;
                    if (depth > 0 && "Row".equals(parser.getName()) && x > 0) {
                        y += lineHeight + verticalGap;
                        line++;
                        x = 0;
                        lineHeight = 0;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            throw new IllegalStateException("Bad keyboard " + tag, e);
        } catch (IOException e) {
            throw new IllegalStateException("Bad keyboard " + tag, e);
        }
        // mark the keys of the last line as touching the bottom edge
        for (Key key : keys) {
            if (key.rowIndex == line) {
                key.edgeFlags |= 8;
            }
            if (key.xPos + key.width + gap >= defaultHeight - 1) {
                key.edgeFlags |= 2;
            }
        }
        width = y + lineHeight;
    }

    public List<Key> getKeys() {
        return keys;
    }

    public List<Key> getPopupKeys() {
        return popupKeys;
    }

    /**
     * Index among this row's keys of the shift key (code -1), whose on state follows the
     * keyboard's shift, or -1.
     */
    public int getActiveIndex() {
        return activeIndex;
    }

    /**
     * The extent the keys take along x.
     */
    public int getRowWidth() {
        return rowWidth;
    }
}
