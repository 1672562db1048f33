package us.evveno.android.kbd;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import java.util.List;
import java.util.StringTokenizer;

/**
 * A single key of the keyboard. Key information includes the position and size of the
 * key, the key labels, icons, codes and popup characters.
 */
public class Key {

    private KeyRow row;

    /** Width of the key, not including the gap */
    public int width;
    /** Height of the key */
    public int height;
    /** The horizontal gap before this key */
    public int gap;
    /** X coordinate of the key in the keyboard layout */
    public int xPos;
    /** Y coordinate of the key in the keyboard layout */
    public int yPos;

    /**
     * All the key codes (unicode or custom code) that this key could generate, zero'th
     * being the most important.
     */
    public int[] codes;
    /** Label to display */
    public CharSequence label;
    /** Icon of the key */
    public Drawable icon;
    /** Layout of the label */
    public Layout labelLayout;
    /** Hint text */
    public CharSequence hint;
    public Layout hintLayout;
    /** Keys of the popup keyboard, arranged in rows */
    public List<Key> popupKeys;
    /** Index of the row this key belongs to */
    public int rowIndex;
    /** Popup characters */
    public CharSequence popupCharacters;
    /** Resource id of the popup keyboard layout */
    public int popupKeyboardId;
    /** Whether this key is repeatable */
    public boolean repeatable;
    /** Whether this is a modifier key, such as Shift or Alt */
    public boolean modifier;
    /** Preview icon of the key */
    public Drawable iconPreview;
    /** Whether the key flips its on state when released */
    public boolean sticky;
    /** Whether the key is a switch */
    public boolean toggle;
    /** On if the sticky key is in the on state */
    public boolean on;
    /** Value of the scale attribute */
    public boolean scaled;
    /** Whether the key is pressed */
    public boolean pressed;
    /**
     * Flags that specify the anchoring to edges of the keyboard for detecting touch events
     * that are just out of the boundary of the key: 1 left, 2 right, 4 top, 8 bottom.
     */
    public int edgeFlags;
    /** The style of the key */
    public CharSequence style;
    public String outputText;
    public String afterText;
    public float textSize;

    private static final int[] CHECKABLE_CHECKED = {
        android.R.attr.state_checkable,
        android.R.attr.state_checked
    };
    private static final int[] PRESSED_CHECKABLE_CHECKED = {
        android.R.attr.state_pressed,
        android.R.attr.state_checkable,
        android.R.attr.state_checked
    };
    private static final int[] CHECKABLE = {
        android.R.attr.state_checkable
    };
    private static final int[] PRESSED_CHECKABLE = {
        android.R.attr.state_pressed,
        android.R.attr.state_checkable
    };
    private static final int[] EMPTY_STATE = {};
    private static final int[] PRESSED = {
        android.R.attr.state_pressed
    };
    private static final int[] PRESSED_FOCUSED = {
        android.R.attr.state_pressed,
        android.R.attr.state_focused
    };
    private static final int[] FOCUSED = {
        android.R.attr.state_focused
    };
    /**
     * Create a key with the default attributes of the given parameters.
     */
    public Key(KeyParams params) {
        // Defaults from the row. The XML constructor overrides them.
        this.row = params.row;
        this.height = params.height;
        this.width = params.width;
        this.gap = params.gap;
        this.edgeFlags = params.edgeFlags;
        this.rowIndex = params.rowIndex;
    }

    /**
     * Create a key with the given top-left coordinate and extract its attributes from
     * the XML parser.
     * @param res resources associated with the caller's context
     * @param params the default attributes of the key, including its row
     * @param x the x coordinate of the top-left
     * @param y the y coordinate of the top-left
     * @param parser the XML parser containing the attributes for this key
     */
    public Key(Resources res, KeyParams params, int x, int y,
            XmlResourceParser parser) {
        this(params);
        this.xPos = x;
        this.yPos = y;

        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.Keyboard_Key);

        // A %p fraction here resolves against the row's horizontal extent.
        this.width = KeyboardLayout.readDimensionInt(a,
                R.styleable.Keyboard_Key_keyWidth,
                params.width,
                row.height,
                params.width);
        this.height = KeyboardLayout.readDimensionInt(a,
                R.styleable.Keyboard_Key_keyHeight,
                params.height,
                row.keyHeight,
                params.height);
        this.gap = KeyboardLayout.readDimensionInt(a,
                R.styleable.Keyboard_Key_horizontalGap,
                params.gap,
                row.height,
                params.gap);
        // Base 1 returns a fraction's raw value. A result of 0 means the attribute is absent.
        this.textSize = KeyboardLayout.readDimensionFloat(a,
                R.styleable.Keyboard_Key_keyTextSize,
                1.0f,
                1.0f,
                0);
        this.style = a.getText(R.styleable.Keyboard_Key_style);
        if (this.style == null) {
            this.style = params.row.defaultStyle;
        }

        // The key is shifted by its own gap, but its width loses the row's default gap.
        this.xPos += gap;
        this.width -= params.gap;

        TypedValue codesValue = new TypedValue();
        a.getValue(R.styleable.Keyboard_Key_android_codes, codesValue);
        if (codesValue.type == TypedValue.TYPE_INT_DEC
                || codesValue.type == TypedValue.TYPE_INT_HEX) {
            codes = new int[] { codesValue.data };
        } else if (codesValue.type == TypedValue.TYPE_STRING) {
            // An attribute that is neither an integer nor a string leaves codes null, and the
            // label then supplies a code below.
            codes = parseCodes(codesValue.string.toString());
        }

        this.iconPreview = a.getDrawable(
                R.styleable.Keyboard_Key_android_iconPreview);
        if (iconPreview != null) {
            iconPreview.setBounds(0, 0, iconPreview.getIntrinsicWidth(),
                    iconPreview.getIntrinsicHeight());
        }
        this.popupCharacters = a.getText(
                R.styleable.Keyboard_Key_android_popupCharacters);
        this.popupKeyboardId = a.getResourceId(
                R.styleable.Keyboard_Key_android_popupKeyboard, 0);
        this.repeatable = a.getBoolean(
                R.styleable.Keyboard_Key_android_isRepeatable, false);
        this.modifier = a.getBoolean(
                R.styleable.Keyboard_Key_android_isModifier, false);
        this.sticky = a.getBoolean(
                R.styleable.Keyboard_Key_android_isSticky, false);
        this.toggle = a.getBoolean(
                R.styleable.Keyboard_Key_isSwitch, false);
        this.edgeFlags = a.getInt(
                R.styleable.Keyboard_Key_android_keyEdgeFlags, 0);
        this.edgeFlags |= params.edgeFlags;

        this.icon = a.getDrawable(
                R.styleable.Keyboard_Key_android_keyIcon);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        String lbl = a.getString(R.styleable.Keyboard_Key_android_keyLabel);
        // A label is read as HTML only when it has '<' and more than one character, so a lone "<"
        // stays literal. A hint is read as HTML on any '<'.
        if (lbl != null && lbl.indexOf('<') != -1 && lbl.length() > 1) {
            this.label = Html.fromHtml(lbl);
        } else {
            this.label = lbl;
        }
        this.outputText = a.getString(
                R.styleable.Keyboard_Key_android_keyOutputText);
        this.afterText = a.getString(
                R.styleable.Keyboard_Key_keyAfterText);
        lbl = a.getString(R.styleable.Keyboard_Key_keyHint);
        if (lbl != null && lbl.indexOf('<') != -1) {
            this.hint = Html.fromHtml(lbl);
        } else {
            this.hint = lbl;
        }
        if (this.codes == null && !TextUtils.isEmpty(this.label)) {
            // With no codes, the first label character becomes the code, and the label becomes the
            // output unless one is given.
            this.codes = new int[] { this.label.charAt(0) };
            if (this.outputText == null) {
                this.outputText = this.label.toString();
            }
        }
        this.scaled = a.getBoolean(
                R.styleable.Keyboard_Key_scale, false);

        boolean multitap = a.getBoolean(
                R.styleable.Keyboard_Key_multiTap, true);
        // This parses a whole KeyboardLayout for the popup each time such a key is created.
        if (multitap && popupKeyboardId != 0) {
            KeyboardLayout kbd = new KeyboardLayout(res, popupKeyboardId);
            popupKeys = kbd.getKeysInRows();
        }

        a.recycle();
    }

    public void press() {
        pressed = true;
    }

    public void release(boolean inside) {
        pressed = false;
        // Only sticky keys flip on release. The inside flag is not used.
        if (sticky) {
            on = !on;
        }
    }

    /**
     * Parses the comma separated codes attribute of a key.
     *
     * @param codesStr the value of the codes attribute as a String.
     */
    int[] parseCodes(String codesStr) {
        // The slot count is one more than the commas after index 0, while the tokenizer skips
        // empty tokens. For example, "1,,2" gives {1,2,0}.
        int[] codes;

        // Count how many codes there are
        int count = 0;
        if (codesStr.length() > 0) {
            count ++;
            int pos = 0;
            do {
                pos = codesStr.indexOf(",", pos + 1);
                if (pos <= 0) {
                    break;
                }
                count++;
            } while (true);
        }
        codes = new int[count];

        int index = 0;
        StringTokenizer st = new StringTokenizer(codesStr, ",");
        while (st.hasMoreTokens()) {
            try {
                // The index advances before parseInt runs, so a bad token leaves 0 in its slot.
                // For example, "97,x,98" gives {97,0,98}.
                codes[index++] = Integer.parseInt(st.nextToken());
            } catch (NumberFormatException nfe) {
                Log.e("Keyboard", "Error parsing keycodes " + codesStr);
            }
        }

        return codes;
    }

    /**
     * Detects if a point falls inside this key.
     * @param x the x-coordinate of the point
     * @param y the y-coordinate of the point
     * @return whether or not the point falls inside the key. If the key is
     * attached to an edge, it will assume that all points beyond the edge are
     * inside the key.
     */
    public boolean hitTest(int x, int y) {
        int left = getLeft();
        int right = left + getPixelWidth();
        boolean leftEdge = (edgeFlags & 1) > 0;
        boolean rightEdge = (edgeFlags & 2) > 0;
        boolean topEdge = (edgeFlags & 4) > 0;
        boolean bottomEdge = (edgeFlags & 8) > 0;
        // An edge flag extends the hit area past that edge. X uses the scaled screen position,
        // while y is unscaled.
        if ((x >= left || (leftEdge && x <= right))
                && (x < right || (rightEdge && x >= left))
                && (y >= yPos || (topEdge && y <= yPos + height))
                && (y < yPos + height || (bottomEdge && y >= yPos))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the square of the distance between the center of the key and the given point.
     * @param x the x-coordinate of the point
     * @param y the y-coordinate of the point
     * @return the square of the distance of the point from the center of the key
     */
    public int distanceSquared(int x, int y) {
        float xDist = (this.getLeft() + this.getPixelWidth() / 2) - x;
        float yDist = (this.yPos + this.height / 2) - y;
        // Truncating to int; Java caps a float too large for int at Integer.MAX_VALUE.
        return (int) (xDist * xDist + yDist * yDist);
    }

    /**
     * Returns the drawable state of the key.
     */
    public int[] getStateSet() {
        // Precedence is on, then sticky, then pressed. The focused state survives only for
        // non-sticky keys that are off.
        int[] stateSet = row.focused ? FOCUSED : EMPTY_STATE;
        if (on) {
            if (pressed) {
                stateSet = PRESSED_CHECKABLE_CHECKED;
            } else {
                stateSet = CHECKABLE_CHECKED;
            }
        } else if (sticky) {
            if (pressed) {
                stateSet = PRESSED_CHECKABLE;
            } else {
                stateSet = CHECKABLE;
            }
        } else if (pressed) {
            if (row.focused) {
                stateSet = PRESSED_FOCUSED;
            } else {
                stateSet = PRESSED;
            }
        }
        return stateSet;
    }

    @Override
    public String toString() {
        return "Key [text=" + outputText + ", x=" + xPos + ", y=" + yPos + "]";
    }

    public int getLeft() {
        // For example, xPos 100, scale 0.9 and offset -20 give round(90 - 20) = 70.
        return Math.round(xPos*row.scale + row.offset);
    }

    public int getPixelWidth() {
        return Math.round(width*row.scale);
    }
}
