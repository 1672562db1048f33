/*
 * Loads a keyboard from an XML layout into keys and side-by-side panels, then maps touch points to
 * nearby keys and scrolls panels sideways. Construction reads display metrics and parses Keyboard,
 * Panel and Row tags. When a panel's size was refit, it places the panels against the right edge,
 * then builds a 10 by 5 grid of candidate keys per cell. scrollBy, snapRows and shiftRows share
 * row offsets, row scales and a pending scroll distance, and the latter two clear that distance
 * around each call. Two numeric states report how many left-sticky panels are hidden and whether
 * the keyboard is shifted.
 */
package us.evveno.android.kbd;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import java.util.ArrayList;
import java.util.List;

public class KeyboardLayout {

    /**
     * Only Panel rows land here; Row tags add their keys to keys but never join this list, so
     * scrolling and touch mapping ignore them.
     */
    private List<KeyRow> rows = new ArrayList<KeyRow>();
    /**
     * Index into keys of the active key, offset by the keys parsed before its row; stays -1 until
     * some row reports one.
     */
    private int activeKeyIndex = -1;
    private int gridCellHeight;
    private int gridCellWidth;
    private int height;
    private int width;
    int keyboardHeight;
    int keyboardWidth;
    int horizontalGap;
    int keyWidth;
    /**
     * Ten columns by five rows, stored row-major; each cell holds indices into keys. Null until
     * buildGrid runs.
     */
    private int[][] gridCells;
    int layoutId;
    private Key activeKey;
    private boolean shifted;
    String style;
    boolean focus;
    private int maxWidth;

    /**
     * Smallest pending scroll that moves the rows; lowered to the smallest step
     * size of the non-sticky panels.
     */
    private int slack = 10;
    /**
     * Squared distance limit used by buildGrid; it stays 0 if no Keyboard tag is read, and then no
     * key counts as near any cell.
     */
    private int nearThreshold;
    /**
     * Scroll distance not yet turned into whole steps; it persists across scrollBy calls until a
     * caller resets it.
     */
    private float pendingScroll;
    private int edgePadding;
    /**
     * Set when any panel has a negative sticky value; rightSticky is set for a positive one.
     */
    boolean leftSticky;
    boolean rightSticky;

    /**
     * When set, rows other than the first are snapped with an edge padding.
     */
    private boolean firstRowAligned;
    /**
     * Keys of every Panel and Row in document order, returned directly, so callers share this
     * list.
     */
    private List<Key> keys;
    private List<Key> popupKeys;
    private float scaleFactor;

    private DisplayMetrics metrics;

    /**
     * Multiplier of the key width giving the distance within which keys count
     * as near a point.
     */
    private static float keyAspectRatio = 1.8f;

    int verticalGap;
    int keyHeight;
    int screenWidth;
    int screenHeight;

    /**
     * Creates a keyboard from the given xml layout file.
     *
     * @param resources the resources to load the layout from
     * @param layoutTemplateResId the xml layout file containing the rows
     * @param layoutId id stored for this layout
     * @param width Sets width of keyboard, the screen width if not positive
     * @param height Sets height of keyboard, the screen height if not positive
     */
    public KeyboardLayout(Resources resources, int layoutTemplateResId,
            int layoutId, int width, int height) {

        metrics = resources.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Set keyboard size
        this.keyboardWidth = (width <= 0) ? metrics.widthPixels : width;
        this.keyboardHeight = (height <= 0) ? metrics.heightPixels : height;

        // Initialize key defaults
        this.horizontalGap = 0;

        // Defaults until a Keyboard tag overrides them: a tenth of the screen width, e.g. 108 px
        // on a 1080 px screen, with square keys.
        this.keyWidth = screenWidth / 10;
        this.verticalGap = 0;
        this.keyHeight = keyWidth;

        keys = new ArrayList<Key>();
        popupKeys = new ArrayList<Key>();

        this.layoutId = layoutId;

        // Only normal-size screens at densityDpi exactly 240 or 320 get a factor: screen height
        // over a reference height per orientation. For example, a 1280 px tall portrait screen at
        // 320 gives 1280/1184 ≈ 1.08. Every other screen keeps 1.0.
        scaleFactor = 1.0f;
        Configuration config = resources.getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if (metrics.densityDpi == 240) {
                    // hdpi
                    scaleFactor = screenHeight/800.0f;
                } else if (metrics.densityDpi == 320) {
                    // xhdpi
                    scaleFactor = screenHeight/1184.0f;
                }
            }
        } else {
            if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if (metrics.densityDpi == 240) {
                    // hdpi
                    scaleFactor = screenHeight/480.0f;
                } else if (metrics.densityDpi == 320) {
                    // xhdpi
                    scaleFactor = screenHeight/768.0f;
                }
            }
        }
        // 4 dp converted to pixels, e.g. 8 px at density 2.
        edgePadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, metrics));

        // Closing in finally releases the parser even if parsing throws.
        XmlResourceParser parser = resources.getXml(layoutTemplateResId);
        try {
            parseKeyboard(resources, parser);
        } finally {
            parser.close();
        }
    }

    public KeyboardLayout(Resources resources,
            int layoutId) {
        // Zero width and height fall back to the screen size, and the stored layout id is 0.
        this(resources, layoutId, 0, 0, 0);
    }

    /**
     * Creates a keyboard from the given xml layout file; the other arguments are ignored.
     * @param context the application or service context
     */
    public KeyboardLayout(Context context, int layoutId, CharSequence label,
            int colI, int rowI) {
        // label, colI and rowI are not used.
        this(context.getResources(), layoutId);
    }

    /**
     * Returns all the keys of the keyboard.
     * @return a list of keys on the keyboard
     */
    public List<Key> getKeys() {
        return keys;
    }

    /**
     * Returns a list of all the keys arranged in rows.
     * @return a list of rows on the keyboard
     */
    public List<Key> getKeysInRows() {
        // First check if they are already in order
        if (keys.get(keys.size()-1).rowIndex == 0) {
            return keys;
        } else {
            // Each row's keys are inserted from index 0, so later rows end up ahead of earlier
            // ones while each row keeps its own order. Example: keys a, b, c, d with row indices
            // 0, 0, 1, 1 yield c, d, a, b. This relies on a row's keys being adjacent.
            List<Key> rows = new ArrayList<Key>();
            int rowIndex = 0;
            int count = 0;
            for (Key key : keys) {
                if (key.rowIndex != rowIndex) {
                    rowIndex = key.rowIndex;
                    count = 0;
                }
                rows.add(count++, key);
            }
            return rows;
        }
    }

    public List<Key> getPopupKeys() {
        return popupKeys;
    }

    /**
     * Returns the total height of the keyboard
     * @return the total height of the keyboard
     */
    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Sets the shifted state of the keyboard and the on state of the active key.
     * @param shifted whether or not to enable the state
     * @return true if the shift-key state changed, false if no change occurred
     */
    public boolean setShifted(boolean shifted) {
        // The active key's on flag is written on every call, even when shifted does not change;
        // only the return value reports a change.
        if (activeKey != null) {
            activeKey.on = shifted;
        }
        if (this.shifted != shifted) {
            this.shifted = shifted;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the shifted state of the keyboard.
     * @return true if the keyboard is shifted, false if not.
     */
    public boolean isShifted() {
        return shifted;
    }

    private void buildGrid() {
        // Cell sizes round up so ten columns cover the whole width, e.g. width 1005 gives cells
        // 101 wide; five rows cover the height the same way.
        gridCellWidth = (width + 10 - 1)/10;
        gridCellHeight = (height + 5 - 1)/5;
        gridCells = new int[10*5][];
        // Scratch buffer sized to the key count, the most one cell can hold; each cell keeps a
        // trimmed copy.
        int[] indices = new int[keys.size()];
        final int gridWidth = gridCellWidth * 10;
        final int gridHeight = gridCellHeight * 5;
        for (int x = 0; x < gridWidth; x += gridCellWidth) {
            for (int y = 0; y < gridHeight; y += gridCellHeight) {
                int count = 0;
                for (int i = 0; i < keys.size(); i++) {
                    final Key key = keys.get(i);
                    // A key joins a cell when its centre lies within the threshold of any of the
                    // cell's four corners. Key.distanceSquared applies the row's scale and offset,
                    // so the grid reflects row positions at build time.
                    if (key.distanceSquared(x, y) < nearThreshold ||
                            key.distanceSquared(x + gridCellWidth - 1, y) < nearThreshold ||
                            key.distanceSquared(x + gridCellWidth - 1, y + gridCellHeight - 1) < nearThreshold ||
                            key.distanceSquared(x, y + gridCellHeight - 1) < nearThreshold) {
                        indices[count++] = i;
                    }
                }
                int [] cell = new int[count];
                System.arraycopy(indices, 0, cell, 0, count);
                // Row-major index: with 100×60 cells, the cell starting at x=200, y=120 is 2*10+2
                // = 22.
                gridCells[((y/gridCellHeight)*10) + (x/gridCellWidth)] = cell;
            }
        }
    }

    /**
     * Returns the stored cell array itself, not a copy.
     */
    public int[] getKeysNear(int x, int y) {
        int docX = x;
        if (gridCells == null) {
            buildGrid();
        }
        int offset = 0;
        // Rows wholly left of the point add their unscaled height to offset, and the row under the
        // point maps x back through its scale. Example: first row at offset 0, height 200, scale
        // 1; second at offset 200, height 300, scale 0.5. For x=275 the first row is skipped
        // (right edge 200), giving (275-200)/0.5+200 = 350. If the point lies before a row's
        // offset, x is left unchanged.
        for (final KeyRow row : rows) {
            if (row.offset > docX) break;
            final int rowRight = Math.round(row.offset + row.height * row.scale);
            if (rowRight < docX) {
                offset += row.height;
                continue;
            }
            // A row hanging more than slack pixels past either keyboard edge yields no keys.
            if (row.offset < -slack || rowRight > keyboardWidth + slack) return new int[0];
            docX = Math.round((docX - row.offset)/row.scale + offset);
            break;
        }
        // Points outside the laid-out area return an empty array instead of indexing a missing
        // cell.
        if (docX < 0 || docX >= width || y < 0 || y >= height) return new int[0];
        int cell = ((y/gridCellHeight)*10) + (docX/gridCellWidth);
        if (cell < gridCells.length)
            return gridCells[cell];
        else
            return new int[0];
    }

    private void parseKeyboard(Resources res, XmlResourceParser parser) {
        boolean fitKeys = false;
        maxWidth = 0;
        int currentY = 0;
        int x = 0;
        try {
            int event;
            while((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event != XmlResourceParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("Panel".equals(tag)) {
                    // A panel's row height acts as its horizontal extent: x advances by it, and
                    // its offset starts where the previous row ended. currentY keeps the largest
                    // row width as the layout height.
                    KeyRow currentRow = createRow(res, parser);
                    currentRow.offset = x;
                    // A panel whose size differs from its default is reset to the default, and the
                    // layout is marked for right-edge fitting after parsing.
                    if (currentRow.height != currentRow.defaultHeight) {
                        currentRow.height = currentRow.defaultHeight;
                        fitKeys = true;
                    }
                    currentY = Math.max(currentY, currentRow.width);
                    x += currentRow.height;
                    if (currentRow.getActiveIndex() != -1) {
                        // getActiveIndex is relative to the row, so adding the count of keys
                        // already parsed gives an index into keys; activeKey is read only after
                        // this row's keys are appended.
                        activeKeyIndex = currentRow.getActiveIndex() + keys.size();
                    }
                    keys.addAll(currentRow.getKeys());
                    popupKeys.addAll(currentRow.getPopupKeys());
                    maxWidth = Math.max(maxWidth, currentRow.getRowWidth());
                    if (currentRow.getActiveIndex() != -1) {
                        activeKey = keys.get(activeKeyIndex);
                    }
                    // Sticky panels only set the side flags; only non-sticky panels can lower
                    // slack to their step size, e.g. a step of 6 makes slack 6.
                    if (currentRow.sticky < 0) {
                        leftSticky = true;
                    } else if (currentRow.sticky > 0) {
                        rightSticky = true;
                    } else {
                        slack = Math.min(slack, currentRow.stepSize);
                    }
                    rows.add(currentRow);
                } else if ("Row".equals(tag)) {
                    // Row tags contribute keys and width but advance x by defaultHeight and are
                    // not added to rows.
                    KeyRow currentRow = createRow(res, parser);
                    currentRow.offset = x;
                    currentY = Math.max(currentY, currentRow.width);
                    x += currentRow.defaultHeight;
                    if (currentRow.getActiveIndex() != -1) {
                        activeKeyIndex = currentRow.getActiveIndex() + keys.size();
                    }
                    keys.addAll(currentRow.getKeys());
                    popupKeys.addAll(currentRow.getPopupKeys());
                    maxWidth = Math.max(maxWidth, currentRow.getRowWidth());
                    if (currentRow.getActiveIndex() != -1) {
                        activeKey = keys.get(activeKeyIndex);
                    }
                } else if ("Keyboard".equals(tag)) {
                    parseKeyboardAttributes(res, parser);
                }
            }
        } catch (Exception e) {
            Log.e("Keyboard", "Parse error:" + e, e);
        }
        if (x > width) {
            width = x;
        }
        if (currentY > height) {
            height = currentY;
        }
        // Panels are placed right to left, ending at keyboardWidth, so leading panels can get
        // negative offsets. Example: keyboardWidth 1000 and panel heights 300, 400, 500 give
        // offsets -200, 100, 500. snapRows then settles any part-hidden panel.
        if (fitKeys && width != keyboardWidth) {
            // Align the panels to the right edge of the keyboard
            int nx = keyboardWidth;
            for (int i = rows.size()-1; i >= 0; --i) {
                final KeyRow row = rows.get(i);
                nx -= row.height;
                row.offset = (nx);
            }
            width = keyboardWidth;
            snapRows();
        }
        buildGrid();
    }

    protected KeyRow createRow(Resources res, XmlResourceParser parser) {
        return new KeyRow(res, this, parser);
    }

    private void parseKeyboardAttributes(Resources res, XmlResourceParser parser) {
        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.Keyboard);

        // Plain fractions resolve against screenWidth and parent fractions against keyboardWidth;
        // e.g. 10% on a 1080 px screen gives 108.
        keyWidth = readDimensionInt(a,
                R.styleable.Keyboard_keyWidth,
                screenWidth,
                keyboardWidth,
                screenWidth/10);
        keyHeight = readDimensionInt(a,
                R.styleable.Keyboard_keyHeight,
                screenHeight,
                keyboardHeight,
                50);
        // The factor applies whether keyHeight came from the attribute or the default 50, and the
        // cast truncates: 50 × 1.08 gives 54.
        keyHeight = (int) (keyHeight*scaleFactor);
        horizontalGap = readDimensionInt(a,
                R.styleable.Keyboard_android_horizontalGap,
                screenWidth,
                keyboardWidth,
                0);
        verticalGap = readDimensionInt(a,
                R.styleable.Keyboard_android_verticalGap,
                screenHeight,
                keyboardHeight,
                0);
        // 1.8 key widths, squared so it can be compared with distanceSquared directly; keyWidth
        // 100 gives 180² = 32400.
        nearThreshold = (int) (keyWidth*keyAspectRatio);
        nearThreshold *= nearThreshold; // Square it for comparison
        style = a.getString(R.styleable.Keyboard_style);
        focus = a.getBoolean(R.styleable.Keyboard_focus, false);

        a.recycle();
    }

    /**
     * Returns the last argument when the attribute is missing or is neither a dimension nor a
     * fraction. Dimensions become rounded pixels; fractions use pixels as the base and boundaries
     * as the parent base.
     */
    static int readDimensionInt(final TypedArray a, final int index, final float pixels,
            final float boundaries, final int scale) {
        final TypedValue v = a.peekValue(index);
        int result = scale;
        if (v != null) {
            if (v.type == TypedValue.TYPE_DIMENSION) {
                result = Math.round(a.getDimension(index, result));
            } else if(v.type == TypedValue.TYPE_FRACTION) {
                result = Math.round(v.getFraction(pixels, boundaries));
            }
        }
        return result;
    }

    /**
     * Same fallbacks as readDimensionInt, without rounding.
     */
    static float readDimensionFloat(final TypedArray a, final int index, final float pixels,
            final float boundaries, final int scale) {
        final TypedValue v = a.peekValue(index);
        float result = scale;
        if (v == null) {
            return scale;
        } else if (v.type == TypedValue.TYPE_DIMENSION) {
            return a.getDimension(index, result);
        } else if (v.type == TypedValue.TYPE_FRACTION) {
            return v.getFraction(pixels, boundaries);
        } else {
            return scale;
        }
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Adds the negated scroll to pendingScroll and applies whole step-size moves, leaving the
     * remainder for later calls. Nothing moves until the pending amount reaches slack. Returns
     * true if at least one step ran.
     */
    public boolean scrollBy(float scroll) {
        boolean scrolled = false;
        int minStep;
        pendingScroll -= scroll;
        if (pendingScroll > 0) {
            // Positive pending: while the first panel is hidden at the left, shrink the panel
            // right of zero with the largest scale of at least 1. That panel and every panel
            // before it move right by its step, and its right edge stays put. Example: height 400,
            // scale 1, step 40 gives scale 0.9, width 360, offset +40.
            if (pendingScroll < slack) return false;
            while (pendingScroll > 0) {
                if (rows.get(0).offset >= 0)
                    break;
                // Pick the row to the right of the start with the largest scale
                KeyRow scrollRow = null;
                float bestScale = 0.90f;
                for (final KeyRow row : rows) {
                    if (row.offset > 0) {
                        // Subtracting 0.001 per sticky unit breaks ties toward non-sticky panels.
                        if (row.scale < 1 || row.scale - Math.abs(row.sticky)*0.001f <= bestScale) continue;
                        bestScale = row.scale - Math.abs(row.sticky)*0.001f;
                        scrollRow = row;
                    }
                }
                if (scrollRow == null) {
                    break;
                }

                final float nextScale = (scrollRow.scale*scrollRow.height - scrollRow.stepSize)/scrollRow.height;
                minStep = scrollRow.stepSize;
                // A step larger than what is left ends the loop, and the rest stays pending.
                if (minStep > pendingScroll)
                    break;
                scrolled = true;
                for (final KeyRow row : rows) {
                    row.offset += minStep;
                    if (row == scrollRow) {
                        break;
                    }
                }
                scrollRow.scale = nextScale;
                pendingScroll -= minStep;
            }
            return scrolled;
        } else {
            // Negative pending: grow the panel right of zero with the smallest scale, moving it
            // and earlier panels left by its step. Sticky panels at or left of zero are passed
            // over, but a non-sticky one there ends the search.
            if (-pendingScroll < slack) return false;
            while (pendingScroll < 0) {
                // Pick the row to the right of the start with the smallest scale
                KeyRow scrollRow = null;
                float bestScale = 10f;
                for (final KeyRow row : rows) {
                    if (row.offset > 0) {
                        // Adding 0.001 per sticky unit favours non-sticky panels at equal scale.
                        if (row.scale + Math.abs(row.sticky)*0.001f >= bestScale) continue;
                        bestScale = row.scale + Math.abs(row.sticky)*0.001f;
                        scrollRow = row;
                    } else if (row.sticky != 0) {
                        continue;
                    } else {
                        break;
                    }
                }
                if (scrollRow == null)
                    break;
                final float nextScale = (scrollRow.scale*scrollRow.height + scrollRow.stepSize)/scrollRow.height;
                minStep = scrollRow.stepSize;
                if (minStep > -pendingScroll)
                    break;
                scrolled = true;
                for (final KeyRow row : rows) {
                    row.offset -= minStep;
                    if (row == scrollRow) {
                        break;
                    }
                }
                scrollRow.scale = nextScale;
                pendingScroll += minStep;
            }
            return scrolled;
        }
    }

    public boolean onFling(float velocityX) {
        return false;
    }

    public boolean onDragEnd(float currentX) {
        return false;
    }

    /**
     * Snaps only the first non-right-sticky panel that is partly hidden at the left, skipping
     * fully hidden ones. pendingScroll is cleared before each scrollBy and again after, so no
     * remainder carries over.
     */
    public void snapRows() {
        for (final KeyRow row : rows) {
            if (row.offset < 0 && row.sticky <= 0) {
                final int rowWidth = Math.round(row.height * row.scale);
                if (row.offset + rowWidth <= 0) continue;
                // Less than half visible: scrolling by the visible width pushes the panel off the
                // left. E.g. offset -300 and width 400 give scrollBy(100), moving it left by up to
                // 100.
                if (row.offset + rowWidth/2 < 0) {
                    // Mostly hidden: scroll the row out
                    int pad = firstRowAligned ? edgePadding : 0;
                    final float offset = row.offset + rowWidth - pad;
                    pendingScroll = 0;
                    scrollBy(offset);
                } else {
                    // Mostly visible: scroll the row fully in
                    boolean wholeRow = row == rows.get(0) || !firstRowAligned;
                    // Half or more visible: scrolling by the negative offset, one pixel further,
                    // pulls the panel right into view.
                    final float offset = row.offset - (wholeRow ? 0 : edgePadding) - 1;
                    pendingScroll = 0;
                    scrollBy(offset);
                }
                break;
            }
        }
        pendingScroll = 0;
    }

    /**
     * Skips right-sticky panels and the first rowShift others, then scrolls the next panel to the
     * left edge. A second scrollBy covers distance the first left behind because a step did not
     * fit. Only one panel is targeted.
     */
    public void shiftRows(int rowShift) {
        for (final KeyRow row : rows) {
            if (row.sticky > 0) continue;
            if (rowShift-- > 0) continue;

            boolean wholeRow = row == rows.get(0) || !firstRowAligned;
            int pad = wholeRow ? 0 : edgePadding;
            final float offset = row.offset - pad;
            pendingScroll = 0;
            scrollBy(offset);
            if (row.offset > pad) {
                final float offset2 = row.offset - pad;
                pendingScroll = 0;
                scrollBy(offset2);
            }
            break;
        }
    }

    public void onCursorMove(int dx) {
    }

    public int countOverflowRows() {
        int count = 0;
        for (final KeyRow r : rows) {
            // Counts leading left-sticky panels pushed more than edgePadding past the left edge,
            // stopping at the first that is not.
            if (r.sticky < 0 && r.offset < -edgePadding) {
                ++count;
            } else {
                break;
            }
        }
        return count;
    }

    public int getMinOffset() {
        return 0;
    }

    public boolean isLeftSticky() {
        return leftSticky;
    }

    public boolean isRightSticky() {
        return rightSticky;
    }

    public void onFocusChange(boolean hasFocus) {
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * The primary state is how many left-sticky panels (the function keys) are scrolled away.
     */
    public boolean hasPrimaryState() {
        return leftSticky;
    }

    public int getPrimaryState() {
        // getPrimaryState and setPrimaryState pair countOverflowRows with shiftRows: setting n
        // scrolls the panel after the first n non-right-sticky panels to the left edge.
        return countOverflowRows();
    }

    public void setPrimaryState(int state) {
        shiftRows(state);
    }

    /**
     * The secondary state is the shift of a keyboard that has a shift key: 1 on, 0 off.
     */
    public boolean hasSecondaryState() {
        // Only layouts with an active key expose a shift state.
        return activeKey != null;
    }

    public int getSecondaryState() {
        return shifted ? 1 : 0;
    }

    public void setSecondaryState(int state) {
        // Any non-zero state turns shift on.
        setShifted(state != 0);
    }
}
