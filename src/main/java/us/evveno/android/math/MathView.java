/*
 * A custom view that draws a list of formula entries held in a LineLayout over a fixed background
 * grid. It turns touches into vertical scrolling of the whole document, horizontal swiping of one
 * selected entry, drag-to-reorder of that entry, pinch zoom and cursor placement. Offsets on the
 * layout and its entries are kept in unscaled document units. They are multiplied by zoomScale
 * whenever they are compared with pixel distances, and padding is added when drawing. loadDocument
 * starts a RenderTask on a TaskGuard queue, tagged with a generation counter that clearDocument
 * also bumps. onDocumentChanged then refreshes the progress and error views, reapplies the focused
 * index and clamps the scroll. A SelectionListener, when set, is told about cursor moves, entry
 * selection, reordering and selected ranges.
 */
package us.evveno.android.math;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Parcelable;
import android.widget.EdgeEffect;
import android.widget.Toolbar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.common.ColorIds;
import us.evveno.android.common.IconResources;
import us.evveno.android.common.LayoutIds;
import us.evveno.android.common.ViewIds;
import us.evveno.android.layout.LayoutNode;
import us.evveno.android.layout.MeasureContext;
import us.evveno.android.layout.OperatorDictionary;
import us.evveno.android.layout.RowBox;
import us.evveno.android.mathml.traversal.Traversal;
import us.evveno.android.task.TaskGuard;
import us.evveno.android.util.Environment;
import us.evveno.android.util.ErrorReport;
import us.evveno.android.util.ScreenUtils;

public class MathView extends View {
    
    /**
     * Base text size: 24 sp converted to pixels in init, using the density-adjusted metrics.
     */
    float textSize;
    int mathColor;
    /**
     * Multiplier from document units to pixels; init sets it to 1, and pinch zoom keeps it between
     * 0.5 and 2.
     */
    float zoomScale;
    /**
     * A copy of the resources' display metrics, so the density adjustment in init changes only
     * this view's conversions.
     */
    DisplayMetrics metrics;
    OperatorDictionary dictionary;
    private View errorView;
    ProgressBar progressBar;
    /**
     * View height minus padding on both sides, set in onSizeChanged.
     */
    private int contentHeight;
    /**
     * View width minus padding on both sides; it bounds horizontal entry offsets and sets the
     * document's measuring width in applyZoom.
     */
    int contentWidth;
    /**
     * The vertical band the document may occupy: contentHeight minus bottomLine and bottomInset.
     * The clamp methods and scroll limits measure against it.
     */
    private int viewHeight;
    ExpressionBuilder loader;
    SelectionListener listener;
    /**
     * Gap in pixels (12 dp) between each view edge and the drawn document; touch points have it
     * subtracted before conversion to document units.
     */
    int padding;
    Drawable editGroupDrawable;
    Drawable undoDrawable;
    Drawable addDrawable;
    Drawable highlightDrawable;
    Drawable errorDrawable;
    Drawable editTextDrawable;
    /**
     * Padding of the edit-text drawable with top and bottom cut to two thirds; applyZoom passes it
     * to MeasureContext as the clip rect.
     */
    Rect editPadding;
    Drawable selectTextDrawable;
    /**
     * Padding of the select-text drawable, reduced the same way, passed to MeasureContext as the
     * padding rect.
     */
    Rect selectPadding;
    private boolean readOnly;
    int accentColor;
    private Paint gridPaint;
    /**
     * Distance between grid lines before zoom (29.34 dp in pixels).
     */
    private int gridSpacing;
    /**
     * The laid-out document, or null when nothing is loaded; every drawing, scrolling and touch
     * path checks it for null first.
     */
    LineLayout document;
    /**
     * Pixels reserved at the bottom of the content area; subtracted from viewHeight and used to
     * place the bottom edge effect.
     */
    private int bottomLine;
    private int bottomInset;
    
    private GestureDetector gestureDetector;
    /**
     * Index of the entry given to document.setSelectedIndex and used by drawCursor; reordering
     * keeps it equal to selectedItem.
     */
    int focusedItem;
    /**
     * Index of the entry that horizontal swiping and reordering act on; -1 means none, and
     * horizontal dragging cannot start then.
     */
    int selectedItem = -1;
    /**
     * Index of the entry the horizontal scroller is animating; computeScroll reads it each frame
     * and ACTION_DOWN compares it with selectedItem.
     */
    private int flingItem = -1;
    private TaskGuard renderQueue;
    /**
     * Set when applyZoom fails; a non-null value makes onDocumentChanged show errorView.
     */
    ErrorReport errorInfo;
    /**
     * When true, drawCursor draws the cursor and handle, and placeCursor also selects the
     * enclosing parent node.
     */
    boolean visualEditing;
    boolean addEnabled = true;
    
    /**
     * Becomes true after the first onSizeChanged, once contentWidth, contentHeight and viewHeight
     * hold real values.
     */
    boolean sized;
    /**
     * Finger distance at pinch start divided by the zoom at that moment, so current distance
     * divided by this gives the new absolute zoom.
     */
    private float pinchStartSpan;

    public MathView(Context context) {
        super(context);
        init();
    }

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Whether the selection handle is being dragged.
     */
    boolean selecting;

    /**
     * The drawable for the text cursor.
     */
    private Drawable cursorDrawable;

    /**
     * The drawable for the cursor handle.
     */
    private Drawable selectHandleDrawable;

    /**
     * The bounding box of the selection handle.
     */
    Rect handleBounds;

    /**
     * Controls showing and hiding of the selection handle; drawCursor draws the cursor bar only
     * while it reports the handle shown.
     */
    FadeController handleFader;
    
    /**
     * Counter bumped by clearDocument and loadDocument; each RenderTask receives the value current
     * when it was created.
     */
    int generation;
    
    /**
     * Shared setup for all three constructors. It builds the sizes, tinted drawables, scrollers,
     * edge effects, gesture detector and copy popup that drawing and touch handling use without
     * null checks, so it must finish before the view is drawn or touched.
     */
    void init() {
        Context context = getContext();
        Resources rsrc = getResources();
        
        metrics = new DisplayMetrics();
        metrics.setTo(rsrc.getDisplayMetrics());
        // The adjustment happens before any dp or sp value below is converted, so every size in
        // this view follows the adjusted density.
        ScreenUtils.scaleDensity(metrics, rsrc.getConfiguration());

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24.0f, metrics);
        this.textSize = textSize;
        this.mathColor = context.getColor(ColorIds.mathColor);
        zoomScale = 1;
        
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
        gridSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29.34f, metrics);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        int squaresColor = context.getColor(ColorIds.squaresColor);
        gridPaint.setColor(squaresColor);
        gridPaint.setStrokeWidth(1);
        
        int accentColor = context.getColor(ColorIds.colorAccent);
        int errorColor = context.getColor(ColorIds.colorError);
        int highlightColor = context.getColor(ColorIds.colorHighlight);
        this.accentColor = accentColor;
        
        // ColorStateList takes the first matching state set, so an entry that is focused in a
        // focused window gets the accent color, and one only in a focused window gets mid grey.
        final int[][] states = new int[][] {
                FormulaBox.STATE_ENABLED_FOCUSED_WINDOW_FOCUSED,
                FormulaBox.STATE_ENABLED_WINDOW_FOCUSED
        };
        final int[] colors = new int[] { accentColor, 0xff808080 };
        ColorStateList stateList = new ColorStateList(states, colors);
        
        // mutate() gives this drawable its own state, so the tint applied here does not leak to
        // other users of the same resource.
        editGroupDrawable = rsrc.getDrawable(IconResources.edit_group, null).mutate();
        editGroupDrawable.setTintList(stateList);

        editTextDrawable = rsrc.getDrawable(IconResources.abc_edit_text_material, null).mutate();
        editTextDrawable.setTintList(stateList);
        editPadding = new Rect();
        editTextDrawable.getPadding(editPadding);
        // The float multiply is truncated back to int, so a top padding of 12 becomes 8, and 10
        // becomes 6.
        editPadding.top *= 2.0f/3.0f;
        editPadding.bottom *= 2.0f/3.0f;
        
        selectTextDrawable = rsrc.getDrawable(IconResources.select_text_material, null).mutate();
        selectTextDrawable.setTintList(stateList);
        selectPadding = new Rect();
        selectTextDrawable.getPadding(selectPadding);
        selectPadding.top *= 2.0f/3.0f;
        selectPadding.bottom *= 2.0f/3.0f;
        
        highlightDrawable = new ColorDrawable(highlightColor);

        errorDrawable = rsrc.getDrawable(IconResources.ic_error, null).mutate();
        errorDrawable.setTint(errorColor);
       
        undoDrawable = rsrc.getDrawable(IconResources.ic_undo, null).mutate();
        undoDrawable.setTint(accentColor);
       
        addDrawable = rsrc.getDrawable(IconResources.ic_add_medium, null).mutate();
        addDrawable.setTint(accentColor);

        cursorDrawable = rsrc.getDrawable(IconResources.text_cursor, null).mutate();
        cursorDrawable.setTint(accentColor);
        
        // The unmutated reference is later cast to TransitionDrawable for the FadeController; the
        // cast throws if the resource is not a transition drawable.
        Drawable drawable = rsrc.getDrawable(IconResources.text_select_handle_middle, null);
        selectHandleDrawable = drawable.mutate();
        selectHandleDrawable.setTint(accentColor);

        int width = selectHandleDrawable.getIntrinsicWidth();
        int height = selectHandleDrawable.getIntrinsicHeight();
        // Centres the handle horizontally on the origin with its top at the origin, so drawing at
        // the cursor point hangs the handle below the cursor. With a 44 px wide drawable the
        // bounds are -22 to 22.
        selectHandleDrawable.setBounds(-width / 2, 0, width / 2, height);
        // A larger touch box around the handle: two thirds of the width on each side and 1.5 times
        // the height. A 44 by 60 handle gives -29..29 by 0..90. Its height is the vertical shift
        // used by selectAt.
        handleBounds = new Rect(
                Math.round(-width / 1.5f), 0,
                Math.round(width / 1.5f), Math.round(height * 1.5f));
        handleFader = new FadeController(this, (TransitionDrawable)drawable);
        
        // Queue on which loadDocument starts RenderTasks.
        renderQueue = new TaskGuard(30000, true);
        
        gestureDetector = new GestureDetector(context, new TapListener(this));
        scrollerY = new OverScroller(context);
        scrollerX = new OverScroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = (int) configuration.getScaledMinimumFlingVelocity();
        // Half the platform maximum caps the velocity computed on ACTION_UP, which limits how far
        // flings travel.
        maxFlingVelocity = (int) configuration.getScaledMaximumFlingVelocity() / 2;
        touchSlop = (int) configuration.getScaledTouchSlop();
        overflingDistance = (int) configuration.getScaledOverflingDistance();
        fadingEdgeLength = (int) configuration.getScaledFadingEdgeLength();
        topEdgeEffect = new EdgeEffect(context);
        bottomEdgeEffect = new EdgeEffect(context);
        
        // create copy popup window
        final ViewGroup view = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(LayoutIds.copy_toolbar, null);
        // The popup shows a toolbar with a single Copy action. Its background drawable together
        // with outside-touchable lets a tap elsewhere dismiss it.
        copyPopup = new PopupWindow(view);
        copyPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        copyPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        copyPopup.setBackgroundDrawable(new BitmapDrawable(rsrc, (Bitmap) null));
        copyPopup.setOutsideTouchable(true);
        copyPopup.setTouchInterceptor(null);
        copyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onDismiss() {
                // Dismissing the popup clears the selected node of the selected entry, so its
                // highlight goes away on the next draw.
                if (document != null) {
                    FormulaBox entry = document.getSelected();
                    if (entry != null) {
                        entry.setSelectedNode(null);
                        invalidate();
                    }
                }
            }
        });
        
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final Toolbar toolbar = (Toolbar) view.findViewById(ViewIds.copy_toolbar);
        final MenuItem copyItem = toolbar.getMenu().add(0, android.R.id.copy, 0, android.R.string.copy);
        copyItem.setShowAsAction(2);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                case android.R.id.copy:
                    // Copies the link label of the tapped (selected) node. If there is no
                    // document, no selected entry, no selected node or no label, nothing is
                    // copied, but the popup is still dismissed.
                    String copyText = null;
                    if (document != null) {
                        FormulaBox entry = document.getSelected();
                        if (entry != null) {
                            LayoutNode node = entry.getSelectedNode();
                            if (node != null) {
                                copyText = node.getLinkLabel();
                            }
                        }
                    }
                    if (copyText != null) {
                        ClipboardManager clipboardService = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardService.setPrimaryClip(ClipData.newPlainText(null, copyText));
                    }
                    copyPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
    }
    
    /**
     * Last touch point the drag logic has consumed. Each axis is updated only while that axis is
     * being dragged, so small moves add up from ACTION_DOWN until they cross a slop threshold.
     */
    private int lastX;
    private int lastY;
    
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;
    private int overflingDistance;
    private int fadingEdgeLength;
    private OverScroller scrollerX;
    private OverScroller scrollerY;
    /**
     * True while a vertical drag scrolls the whole document.
     */
    private boolean draggingY;
    /**
     * True while a horizontal drag shifts the entry at selectedItem.
     */
    private boolean draggingX;
    /**
     * True from a second finger going down until a pointer lifts; while set, moves change the zoom
     * instead of dragging.
     */
    private boolean pinching;

    private EdgeEffect topEdgeEffect;
    private EdgeEffect bottomEdgeEffect;
    /**
     * Each edge effect is fed by onAbsorb at most once until stopScrolling clears these flags on
     * the next ACTION_DOWN or fling.
     */
    private boolean topEdgeActive;
    private boolean bottomEdgeActive;
    /**
     * True while a horizontal drag has turned into reordering the selected entry; it blocks pinch
     * start, and ACTION_UP snaps the entry into its slot.
     */
    private boolean movingItem;

    /**
     * The copy popup window.
     */
    PopupWindow copyPopup;
    
    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is first fed to the velocity tracker. The gesture detector then looks at it,
        // and if it consumes the event nothing below runs. Moves are routed to pinch zoom, handle
        // dragging, vertical scrolling, horizontal swiping or reordering, depending on the flags
        // set by earlier events. dx and dy are positive when the finger moves left or up.
        int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();

        // The tracker is obtained lazily here and released on ACTION_UP or ACTION_CANCEL, so each
        // gesture starts with fresh samples.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            // Example: fingers 200 px apart at zoom 1 give pinchStartSpan 200. At 300 px apart the
            // zoom becomes 1.5; at 500 px it would be 2.5 but is capped at 2.
            if (pinching) {
                float x1 = event.getX(0);
                float x2 = event.getX(1);
                float y1 = event.getY(0);
                float y2 = event.getY(1);

                float span =  (float) Math.hypot(x2 - x1, y2 - y1) / pinchStartSpan;
                if (span > 2.0f) {
                    span = 2.0f;
                }
                else if (span < 0.5f) {
                    span = 0.5f;
                }
                applyZoom(span);
                invalidate();
            }
            else {
                // Only single-finger moves drag; a two-finger move that is not a pinch is ignored.
                if (event.getPointerCount() == 1) {
                    int dx = lastX - x;
                    int dy = lastY - y;

                    if (dx != 0 || dy != 0) {
                        if (document != null) {
                            // While the handle is being dragged, moves only reposition the cursor;
                            // no scrolling or swiping happens.
                            if (selecting) {
                                selectAt(x, y);
                                lastX = x;
                                lastY = y;
                                return true;
                            }

                            // Vertical scrolling starts once the accumulated dy reaches 5/8 of the
                            // touch slop. The threshold is then taken off dy, so the content does
                            // not jump: with slop 16 the threshold is 10, and dy 14 scrolls by 4.
                            // If a horizontal drag is already active, a full slop of vertical
                            // motion starts reordering instead.
                            if (dy != 0 && !draggingY) {
                                if (!draggingX) {
                                    if (Math.abs(dy) >= touchSlop * 5 / 8) {
                                        draggingY = true;
                                        dy -= (5.0f / 8 * Math.signum(dy) * touchSlop);
                                    }
                                }
                                else {
                                    if (Math.abs(dy) >= touchSlop * 8 / 8) {
                                        movingItem = true;
                                    }
                                }
                            }
                            // A horizontal drag needs a selected entry, no active vertical drag
                            // and 7/8 of the slop (14 for slop 16). The vertical test runs first,
                            // so the axis whose threshold is crossed first takes the gesture.
                            if (dx != 0 && !draggingY && !draggingX && selectedItem != -1) {
                                if (Math.abs(dx) >= touchSlop * 7 / 8) {
                                    draggingX = true;
                                }
                            }
                            
                            // The document's pixel offset must stay between maxScrollY and
                            // minScrollY. A move that would pass either limit pulls the matching
                            // edge effect by the overshoot divided by three fading-edge lengths.
                            // dy is then cut to reach the limit exactly, or to zero if the offset
                            // is already past it.
                            if (draggingY) {
                                if (dy < 0) {
                                    int minScroll = (int) ((document.getOffsetY() * zoomScale) - minScrollY(document));
                                    if (dy < minScroll) {
                                        topEdgeEffect.onPull((float)(minScroll - dy) / fadingEdgeLength / 3, 0.5f);
                                        topEdgeActive = true;
                                        dy = minScroll <= 0 ? minScroll : 0;
                                        postInvalidateOnAnimation();
                                    }
                                }
                                else if (dy > 0) {
                                    int maxScroll = (int) ((document.getOffsetY() * zoomScale) - maxScrollY(document));
                                    if (dy > maxScroll) {
                                        bottomEdgeEffect.onPull((float)(dy - maxScroll) / fadingEdgeLength / 3, 0.5f);
                                        bottomEdgeActive = true;
                                        dy = maxScroll >= 0 ? maxScroll : 0;
                                        postInvalidateOnAnimation();
                                    }
                                }
                                if (dy != 0) {
                                    // Offsets are stored unscaled, so the pixel delta is divided
                                    // by the zoom; lastY advances only here, while a vertical drag
                                    // is active.
                                    float offsetY = document.getOffsetY() - dy / zoomScale;
                                    document.setOffsetY(offsetY);
                                    invalidate();
                                }
                                lastY = y;
                            }
                            
                            if (draggingX) {
                                FormulaBox item = document.getEntry(selectedItem);
                                RectF bounds = item.getBounds();
                                
                                // The limits keep at least 2 * padding of the entry on screen: the
                                // entry's pixel offset stays between -width + 2 * padding and
                                // contentWidth - 2 * padding, the same range clampToBounds
                                // applies.
                                if (dx != 0) {
                                    if (dx < 0) {
                                        int offsetX = -(int) (contentWidth - item.getOffsetX() * zoomScale) + padding * 2;
                                        if (dx < offsetX) {
                                            dx = offsetX;
                                        }
                                    }
                                    else if (dx > 0) {
                                        int offsetX = (int) ((bounds.width() + item.getOffsetX()) * zoomScale) - padding * 2;
                                        if (dx > offsetX) {
                                            dx = offsetX;
                                        }
                                    }
                                    
                                    float offsetX = item.getOffsetX() - dx / zoomScale;
                                    
                                    // Snaps the entry to 0 while its offset is within 7/8 of the
                                    // slop. lastX is shifted by the snapped amount so later moves
                                    // are still measured from the unsnapped position. With offsetX
                                    // 5 at zoom 1 the entry stays at 0 until the finger moves
                                    // beyond that band.
                                    if (Math.abs(offsetX) < touchSlop * 7 / 8) {
                                        lastX = x - (int) (offsetX * zoomScale);
                                        offsetX = 0;
                                    }
                                    else {
                                        lastX = x;
                                    }
                                    
                                    item.setOffsetX(offsetX);
                                }
                                
                                // Reordering keeps the dragged entry's centre between 0 and the
                                // document's content height, then swaps it with a neighbour once
                                // it passes that neighbour's middle or far edge.
                                if (movingItem) {
                                    float offsetY = item.getOffsetY();
                                    float height2 = item.getHeight() / 2;
                                    
                                    if (dy < 0) {
                                        int yOffset = (int) ((offsetY + height2 - document.getContentHeight()) * zoomScale);
                                        if (dy < yOffset) {
                                            dy = yOffset <= 0 ? yOffset : 0;
                                        }
                                    }
                                    else if (dy > 0) {
                                        int yOffset = (int) ((offsetY + height2) * zoomScale);
                                        if (dy > yOffset) {
                                            dy = yOffset >= 0 ? yOffset : 0;
                                        }
                                    }
                                    
                                    float offset = offsetY - (dy / zoomScale);
                                    List<FormulaBox> entries = document.getEntries();
                                    
                                    // Moving down: the next entry moves up into the dragged
                                    // entry's slot, directly below the previous entry or at 0, and
                                    // the two swap places in the list. Example: A at 0 (height
                                    // 100), B at 100 (100), C at 200 (80). Dragging B until its
                                    // centre passes 240 puts C at 100, gives the order A, C, B,
                                    // and sets selectedItem to 2.
                                    if (dy < 0) {
                                        if (selectedItem < entries.size() - 1) {
                                            FormulaBox next = entries.get(selectedItem + 1);
                                            float nh2 = next.getHeight();
                                            float no = next.getOffsetY();
                                            if ((offset + height2) > no + nh2 / 2 ||
                                                ((offset + item.getHeight()) > no + next.getHeight())) {
                                                if (selectedItem > 0) {
                                                    FormulaBox prev = entries.get(selectedItem - 1);
                                                    no = prev.getOffsetY();
                                                    next.setOffsetY(no + prev.getHeight());
                                                }
                                                else {
                                                    next.setOffsetY(0);
                                                }
                                                selectedItem++;
                                                entries.set(selectedItem - 1, next);
                                                entries.set(selectedItem, item);
                                                focusedItem = selectedItem;
                                                document.setSelectedIndex(selectedItem);
                                                if (listener != null) {
                                                    listener.onCursorMoved(selectedItem - 1, selectedItem);
                                                    listener.onEntrySelected(focusedItem, true);
                                                }
                                            }
                                        }
                                    }
                                    else if (dy > 0) {
                                        if (selectedItem > 0) {
                                            FormulaBox prev = entries.get(selectedItem - 1);
                                            float ph2 = prev.getHeight();
                                            float po = prev.getOffsetY();
                                            if ((offset + height2) < (po + ph2 / 2) ||
                                                offset < prev.getOffsetY()) {
                                                if (selectedItem == 1) {
                                                    prev.setOffsetY(item.getHeight());
                                                }
                                                else {
                                                    FormulaBox prev2 = entries.get(selectedItem - 2);
                                                    po = prev2.getOffsetY();
                                                    prev.setOffsetY(po + prev2.getHeight() + item.getHeight());
                                                }
                                                selectedItem--;
                                                entries.set(selectedItem, item);
                                                entries.set(selectedItem + 1, prev);
                                                focusedItem = selectedItem;
                                                document.setSelectedIndex(selectedItem);
                                                if (listener != null) {
                                                    listener.onCursorMoved(selectedItem + 1, selectedItem);
                                                    listener.onEntrySelected(focusedItem, true);
                                                }
                                            }
                                        }
                                    }
                                    
                                    // The dragged entry follows the finger freely; it is snapped
                                    // into its slot only on ACTION_UP.
                                    item.setOffsetY(offset);
                                    lastY = y;
                                }
                                invalidate();
                            }
                        }
                    }
                }
            }
            return true;
            
        // A new touch stops the vertical fling. The horizontal fling stops only when it animates
        // the entry that is currently selected, so another entry keeps coasting.
        case MotionEvent.ACTION_DOWN:
            lastX = x;
            lastY = y;
            if (!scrollerY.isFinished()) {
                scrollerY.forceFinished(true);
            }
            if (selectedItem == flingItem && !scrollerX.isFinished()) {
                scrollerX.forceFinished(true);
            }
            stopScrolling();
            break;
            
        // A pinch cannot start while reordering; starting one cancels both drag directions. It
        // uses the first two pointers.
        case MotionEvent.ACTION_POINTER_DOWN:
            if (!pinching && !movingItem) {
                final float x1 = event.getX(0);
                final float x2 = event.getX(1);
                final float y1 = event.getY(0);
                final float y2 = event.getY(1);

                pinchStartSpan =  (float) Math.hypot(x2 - x1, y2 - y1) / zoomScale;
                pinching = true;
                draggingY = false;
                draggingX = false;
            }
            break;
            
        // When one of two pointers lifts, (actionIndex + 1) % 2 is the index of the remaining one.
        // Resetting lastX and lastY to it keeps the next move from jumping.
        case MotionEvent.ACTION_POINTER_UP:
            if (pinching) {
                pinching = false;
            }
            if (event.getPointerCount() == 2) {
                int index = (event.getActionIndex() + 1) % 2;
                lastX = (int) event.getX(index);
                lastY = (int) event.getY(index);
            }
            break;

        // Ends the gesture. After handle dragging the handle fades out with a delay. A vertical
        // drag may fling the document, and a reorder is snapped in place directly below the
        // previous entry (or at 0) and reported. A horizontal drag may fling the entry.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pinching) {
                pinching = false;
            }
            if (selecting) {
                selecting = false;
                handleFader.hideDelayed(2000);
            }
            if (document != null) {
                final VelocityTracker tracker = velocityTracker;
                final int maximumVelocity = maxFlingVelocity;
                tracker.computeCurrentVelocity(1000, maximumVelocity);
                
                if (draggingY) {
                    int yVelocity = (int) tracker.getYVelocity();
                    if (Math.abs(yVelocity) > minFlingVelocity) {
                        flingVertically(document, yVelocity);
                    }
                    draggingY = false;
                }
                
                if (draggingX) {
                    if (movingItem) {
                        FormulaBox item = document.getEntry(selectedItem);
                        if (selectedItem == 0) {
                            item.setOffsetY(0);
                        }
                        else {
                            FormulaBox prev = document.getEntry(selectedItem - 1);
                            float offsetY = prev.getOffsetY();
                            item.setOffsetY(offsetY + prev.getBounds().height());
                        }
                        if (listener != null) {
                            listener.onEntryChanged(selectedItem);
                        }
                        
                        movingItem = false;
                        invalidate();
                    }
                    
                    int xVelocity = (int) tracker.getXVelocity();
                    if (Math.abs(xVelocity) > minFlingVelocity) {
                        flingHorizontally(document, xVelocity, selectedItem);
                    }
                    draggingX = false;
                }
            }
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Converts a touch point to document units for the selected entry. The handle's height is
     * subtracted from y because the finger holds the handle below the cursor. With padding 12,
     * handle height 90 and zoom 2, a touch at (212, 302) maps to (100, 100).
     */
    private void selectAt(int x, int y) {
        LineLayout layout = document;
        if (layout != null) {
            FormulaBox entry = layout.getSelected();
            if (entry != null) {
                LayoutNode node;
                float px = (x - padding) / zoomScale;
                float py = (y - handleBounds.height() - padding) / zoomScale;
                if ((node = entry.findNodeAt(px, py)) != null) {
                    placeCursor(entry, node, px, py, false);
                }
            }
        }
    }

    /**
     * Moves the entry's cursor to the position under px, py inside node, or to an adjacent
     * line-start node when the flags returned by getCursorFlagsAt mark the point as before or
     * after this node. It returns true only when a position (end != -1) is found. Before it
     * returns it redraws, clears any selected node and reports the node name and flag-carrying
     * indices to the listener.
     */
    protected boolean placeCursor(FormulaBox entry, LayoutNode node, float px, float py, boolean isSingleLine) {
        if (node.isLaidOut()) {
            float x = px - node.getTotalOffsetX();
            
            int start;
            int end;
            
            // On a single line at a line end, start and end come from separate lookups, so they
            // can form a range; every other path makes start equal to end.
            if (isSingleLine && node.isLineEnd()) {
                start = node.getStartIndexAt(x);
                end = node.getEndIndexAt(x);
            }
            else {
                end = node.getCursorFlagsAt(x);

                if (node.isLineStart() || end == -1) {
                    start = end;
                }
                else if ((end & 0x1000000) != 0) {
                    // the position lies before the node: try the previous node on the line
                    LayoutNode prev = entry.previousNodeOnLine(node);
                    if (prev != null && prev.isLineStart()) {
                        node = prev;
                        start = end = prev.getCursorFlagsAt(px - node.getTotalOffsetX());
                    }
                    else {
                        start = end;
                    }
                }
                else if ((end & 0x2000000) != 0) {
                    // the position lies after the node: try the next node on the line
                    LayoutNode next = entry.nextNodeOnLine(node);
                    if (next != null && next.isLineStart()) {
                        node = next;
                        start = end = next.getCursorFlagsAt(px - node.getTotalOffsetX());
                    }
                    else {
                        start = end;
                    }
                }
                else {
                    start = end;
                }
            }

            if (end != -1) {
                // setCursor runs only when the node or start index changes, so repeated moves over
                // the same position keep the current cursor state.
                if (entry.getCursorNode() != node || entry.getStartIndex() != start) {
                    entry.setCursor(node, start, end);
                }
                // The low 12 bits of the flags select the active node.
                entry.updateActiveNode(end & 0xfff);
                if (visualEditing) {
                    // in visual editing, select the enclosing parent node
                    LayoutNode parent = entry.findParentNode();
                    if (parent != null) {
                        // The extra flag bit is added to both ends only when an enclosing parent
                        // exists; the hovered node is set either way, to null when there is none.
                        end |= 0x20000000;
                        start |= 0x20000000;
                        entry.setSelectionStart(start);
                        entry.setSelectionEnd(end);
                    }
                    entry.setHoveredNode(parent);
                }
                invalidate();

                if (entry.getCursorNode() != null) {
                    entry.setSelectedNode(null);
                    invalidate();
                }

                if (listener != null) {
                    listener.onRangeSelected(node.getName(), start, end);
                }
                
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the framework while drawing to advance flings. The vertical scroller works in
     * pixels and its position is divided by the zoom into the document offset. When a fling
     * reaches either limit, the matching edge effect absorbs the scroller's speed once. The
     * horizontal scroller moves the entry at flingItem and is skipped when that entry does not
     * exist.
     */
    @Override
    public void computeScroll() {
        LineLayout layout = document;
        if (layout != null) {
            boolean invalidate = false;
            if (scrollerY.computeScrollOffset()) {
                int y = scrollerY.getCurrY();
                if (y >= (int) minScrollY(layout) && topEdgeEffect.isFinished() && !topEdgeActive) {
                    topEdgeEffect.onAbsorb((int) scrollerY.getCurrVelocity());
                    topEdgeActive = true;
                }
                else if (y <= (int) maxScrollY(layout) && bottomEdgeEffect.isFinished() && !bottomEdgeActive) {
                    bottomEdgeEffect.onAbsorb((int) scrollerY.getCurrVelocity());
                    bottomEdgeActive = true;
                }
                layout.setOffsetY(scrollerY.getCurrY() / zoomScale);
                invalidate = true;
            }
            if (scrollerX.computeScrollOffset()) {
                FormulaBox item = layout.getEntry(flingItem);
                if (item != null) {
                    item.setOffsetX(scrollerX.getCurrX() / zoomScale);
                    invalidate = true;
                }
            }
            if (invalidate) {
                postInvalidateOnAnimation();
            }
        }
    }

    private void flingVertically(LineLayout layout, int velocityY) {
        stopScrolling();
        
        // Flings only when the offset is strictly inside the limit it is heading toward: up
        // (negative velocity) needs the offset above maxScrollY, down needs it below minScrollY.
        // Because minScrollY is the larger value, it is passed as the scroller's upper bound.
        int oy = (int) (layout.getOffsetY() * zoomScale);
        int min = (int) minScrollY(layout);
        int max = (int) maxScrollY(layout);
        if (velocityY < 0 && oy > max || velocityY >= 0 && oy < min) {
            scrollerY.fling(0, oy, 0, velocityY, 0, 0, max, min, 0, overflingDistance);
            postInvalidateOnAnimation();
        }
    }

    /**
     * The largest allowed pixel offset: the document may move down until the first entry's bottom
     * meets the viewport bottom. Example: viewHeight 1000 and a first entry 200 px tall give 800.
     * It is never negative.
     */
    private float minScrollY(LineLayout layout) {
        return Math.max(viewHeight - layout.getFirstHeight() * zoomScale, 0);
    }

    /**
     * The smallest allowed pixel offset: the lower of aligning the content's bottom with the
     * viewport bottom and putting the last entry's top at the viewport top. Example: viewHeight
     * 1000, content 3000 px and last offset 2800 give min(-2000, -2800) = -2800.
     */
    private float maxScrollY(LineLayout layout) {
        return Math.min(viewHeight - layout.getContentHeight() * zoomScale, -layout.getLastOffset() * zoomScale);
    }

    /**
     * Picks the fling range from the direction and the entry's current offset. An entry already
     * displaced past the slop on the side opposite the fling can only travel back to 0. Example:
     * with slop 16 and offset 100, a leftward fling ends between 0 and 100. Otherwise the range
     * extends to the edge limits used while dragging.
     */
    private void flingHorizontally(LineLayout layout, int velocityX, int selectedIndex) {
        FormulaBox entry = layout.getEntry(selectedIndex);
        if (entry != null) {
            int ox = (int) (entry.getOffsetX() * zoomScale);
            int ew = (int) (entry.getWidth() * zoomScale);
            int min;
            int max;
            if (velocityX < 0) {
                if (ox > touchSlop) {
                    min = 0;
                    max = ox;
                }
                else {
                    min = -ew + padding * 2;
                    max = ox;
                }
            }
            else {
                if (ox < -touchSlop) {
                    min = ox;
                    max = 0;
                }
                else {
                    min = ox;
                    max = contentWidth - padding * 2;
                }
            }
            
            // Recorded so computeScroll knows which entry to move and ACTION_DOWN knows whether to
            // stop it.
            flingItem = selectedIndex;
            scrollerX.fling(ox, 0, velocityX, 0, min, max, 0, 0, 0, 0);
            postInvalidateOnAnimation();
        }
    }

    private void stopScrolling() {
        topEdgeActive = bottomEdgeActive = false;
        topEdgeEffect.finish();
        bottomEdgeEffect.finish();
    }
    
    /**
     * Sets the zoom scaling factor and applies it to the document.
     * 
     * @param zoomScale the new scaling factor
     */
    void applyZoom(float zoomScale) {
        // Re-measures the document at the new zoom, then scrolls so one anchor entry keeps the
        // screen position it had at the old zoom.
        FormulaBox left = null;
        float leftTop = 0;
        float prevZoomScale = this.zoomScale;
        this.zoomScale = zoomScale;
        try {
            if (document != null) {
                // The measuring width in document units: a 1056 px content width at zoom 2 gives
                // 528.
                final float inchX = contentWidth / zoomScale;
                MeasureContext context = new MeasureContext(metrics, (int) inchX, zoomScale);
                context.setClipRect(editPadding);
                context.setPaddingRect(selectPadding);
                List<FormulaBox> entries = document.entries;
                for (int i = 0; i < entries.size(); i++) {
                    FormulaBox entry = entries.get(i);
                    // Each entry's format row is traversed with the new context before the whole
                    // document is measured.
                    RowBox attributes = entry.cursorListener.getFormat();
                    if (attributes != null) {
                        Traversal.traverse(attributes, context);
                    }
                    float top = (document.getOffsetY() + entry.getOffsetY()) * prevZoomScale;
                    // The anchor starts as the first entry whose top was below the content origin.
                    // It is replaced by each later editable entry whose top is also above
                    // contentHeight, so it ends as the last such editable entry when there is one.
                    if (top > 0 && (left == null || entry.isEditable() && top < this.contentHeight)) {
                        left = entry;
                        leftTop = top;
                    }
                }
                document.measure(context, null);
                scrollToItem(document, left, leftTop);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            errorInfo = new ErrorReport("", e);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * Takes an exact spec as it is. Otherwise it uses the suggested minimum plus padding, capped
     * by an AT_MOST limit; measureHeight does the same vertically.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        if (specMode == View.MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        }
        else {
            result = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
            if (specMode == View.MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        if (specMode == View.MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        }
        else {
            result = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
            if (specMode == View.MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 1080 by 1920 view with padding 12 gives content 1056 by 1896, and with
        // bottomLine 100 and inset 50 viewHeight becomes 1746.
        contentWidth = getWidth() - padding * 2;
        contentHeight = getHeight() - padding * 2;
        viewHeight = contentHeight - bottomLine - bottomInset;
        if (document != null) {
            // Re-clamping after a size change keeps the selected entry inside the new viewport.
            clampToBounds(document);
        }
        sized = true;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int width = getWidth();
        int height = getHeight();
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        
        // The canvas arrives shifted by the view's scroll; translating by it draws the grid fixed
        // to the view, and the shift is undone before the document is drawn.
        canvas.translate(scrollX, scrollY);
        drawGrid(canvas, width, height);
        canvas.translate(-scrollX, -scrollY);
        // The drawing order puts edge effects over the document and the cursor and handle on top
        // of everything.
        drawDocument(canvas);
        drawEdgeEffects(canvas);
        drawCursor(canvas);
    }

    /**
     * Draws only in visual editing, when the focused entry has found a cursor. The origin is moved
     * to the cursor's pixel position, so the bar extends upward by the cursor's font size and the
     * handle hangs below. The bar is drawn only while the fader reports the handle shown; the
     * handle is drawn every time.
     */
    private void drawCursor(Canvas canvas) {
        LineLayout layout = document;
        if (visualEditing && layout != null) {
            FormulaBox item = layout.getEntry(focusedItem);
            if (item != null && item.isCursorFound()) {
                float cx = (item.getCursorX() + item.getTotalOffsetX()) * zoomScale + padding;
                float cy = (item.getCursorY() + item.getTotalOffsetY()) * zoomScale + padding;

                canvas.translate(cx, cy);
                canvas.scale(zoomScale, zoomScale);
                if (handleFader.isShown()) {
                    int cursorWidth = cursorDrawable.getIntrinsicWidth();
                    int cursorTop = (int) (item.getCursorFontSize() + 0.5f);

                    int halfWidth = cursorWidth / 2;
                    cursorDrawable.setBounds(-halfWidth, -cursorTop, halfWidth, -halfWidth);
                    cursorDrawable.draw(canvas);
                }
                selectHandleDrawable.draw(canvas);
                canvas.translate(-cx, -cy);
            }
        }
    }

    private void drawEdgeEffects(Canvas canvas) {
        boolean needsInvalidate = false;
        if (!topEdgeEffect.isFinished()) {
            int count = canvas.save();
            // The top glow follows the vertical scroll and spans the content width inside the
            // padding.
            canvas.translate(padding, getScrollY());
            topEdgeEffect.setSize(contentWidth, fadingEdgeLength);
            if (topEdgeEffect.draw(canvas)) {
                needsInvalidate = true;
            }
            canvas.restoreToCount(count);
        }
        if (!bottomEdgeEffect.isFinished()) {
            int count = canvas.save();
            // After the translation and the 180-degree turn about (contentWidth, 0), the bottom
            // glow covers the same columns as the top one. It grows upward from bottomLine above
            // the view's bottom edge.
            canvas.translate(padding - contentWidth, getHeight() - bottomLine + getScrollY());
            canvas.rotate(180, contentWidth, 0);
            bottomEdgeEffect.setSize(contentWidth, fadingEdgeLength);
            if (bottomEdgeEffect.draw(canvas)) {
                needsInvalidate = true;
            }
            canvas.restoreToCount(count);
        }
        // Keeps requesting frames while either effect reports that it is still animating.
        if (needsInvalidate) {
            postInvalidateOnAnimation();
        }
    }

    public void drawDocument(Canvas canvas) {
        LineLayout layout = document;
        if (layout != null) {
            canvas.save();
            Drawable background = getBackground();
            if (!readOnly && background != null) {
                // This Rect named padding exists only inside the block; the translate below uses
                // the int field of the same name.
                Rect padding = new Rect();
                background.getPadding(padding);
                padding.right = getWidth() - padding.right;
                padding.bottom = getHeight() - padding.bottom;
                padding.offset(getScrollX(), getScrollY());
                canvas.clipRect(padding);
            }
            if (Environment.isDebugLogging) {
                canvas.rotate(180, getWidth() / 2, getHeight() / 2);
            }
            // The layout draws in document units: the canvas is moved by the scaled document
            // offset plus padding, then scaled by the zoom.
            canvas.translate(layout.getOffsetX() * zoomScale + padding, layout.getOffsetY() * zoomScale + padding);
            canvas.scale(zoomScale, zoomScale);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    public void drawGrid(Canvas canvas, float w, float h) {
        float hSpace = gridSpacing * zoomScale;
        // Lines start half a spacing in and repeat every spacing; an 88 px spacing at zoom 1 puts
        // lines at 44, 132, 220 and so on.
        for (float y = hSpace / 2; y < h; y += hSpace) {
            canvas.drawLine(0, y, w, y, gridPaint);
        }
        float vSpace = gridSpacing * zoomScale;
        for (float x = vSpace / 2; x < w; x += vSpace) {
            canvas.drawLine(x, 0, x, h, gridPaint);
        }
    }

    /**
     * Bumping the generation first marks any RenderTask already started as belonging to an older
     * generation. The indices are reset to no selection, and onDocumentChanged hides the progress
     * bar and, with errorInfo null, the error view.
     */
    public synchronized void clearDocument() {
        generation++;
        this.document = null;
        this.errorInfo = null;
        this.focusedItem = 0;
        this.selectedItem = -1;
        onDocumentChanged();
    }

    /**
     * Does nothing without a loader. The item list is copied into a new ArrayList before it is
     * handed to the task. If the queue refuses the task with a RuntimeException, the task is
     * finished at once with an error report built from the items' text.
     */
    public synchronized void loadDocument(MathItemList items) {
        if (loader != null) {
            int gen = ++generation;
            focusedItem = items.getCursor();
            List<MathItem> docItems = new ArrayList<MathItem>(items.getItems());
            RenderTask task = new RenderTask(this, items, docItems, gen);
            try {
                renderQueue.start(task);
            }
            catch (RuntimeException e) {
                task.error = new ErrorReport(docItems.toString(), e);
                task.finish((Void) null);
            }
        }
    }

    /**
     * Runs the refresh in this order: hide the progress bar, show or hide the error view, reapply
     * the focused index and clamp the scroll, redraw, and only then notify the listener.
     */
    protected void onDocumentChanged() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(errorInfo != null ? View.VISIBLE : View.GONE);
        }
        if (document != null) {
            document.setSelectedIndex(focusedItem);
            clampToBounds(document);
        }
        invalidate();
        if (listener != null) {
            listener.onUpdate();
        }
    }

    public OperatorDictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(OperatorDictionary dictionary) {
        this.dictionary = dictionary;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
    
    /**
     * The visibility change is posted to the view's message queue, so the toggle takes effect on
     * the UI thread.
     */
    protected void setBusy(final boolean busy) {
        if (progressBar != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    public ErrorReport getErrorInfo() {
        return errorInfo;
    }

    public View getErrorView() {
        return errorView;
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return super.computeVerticalScrollExtent();
    }
    
    @Override
    protected int computeVerticalScrollOffset() {
        int offset = super.computeVerticalScrollOffset();
        // A document offset of -300 px with a base offset of 0 reports 300; positive document
        // offsets are floored at 0.
        return Math.max(0, document != null ? (int) (offset - document.getOffsetY() * zoomScale) : offset);
    }
    
    @Override
    protected int computeVerticalScrollRange() {
        return getDrawHeight();
    }
    
    /**
     * Scaled content width plus padding on both sides, e.g. 400 units at zoom 1.5 with padding 12
     * gives 624. It falls back to the view width when there is no document or its content width
     * scales to 0.
     */
    public int getDrawWidth() {
        int w = getWidth();
        if (document != null) {
            int cw = (int) (document.getContentWidth() * zoomScale);
            if (cw != 0) {
                w = padding * 2 + cw;
            }
        }
        return w;
    }
    
    public int getDrawHeight() {
        int h = getHeight();
        if (document != null) {
            int ch = (int) (document.getContentHeight() * zoomScale);
            if (ch != 0) {
                h = padding * 2 + ch;
            }
        }
        return h;
    }
    
    public int getDrawX() {
        return document == null ? 0 : (int) (document.getOffsetX() * zoomScale);
    }
    
    public int getDrawY() {
        return document == null ? 0 : (int) (document.getOffsetY() * zoomScale);
    }

    public ExpressionBuilder getMathLoader() {
        return loader;
    }

    public void setMathLoader(ExpressionBuilder loader) {
        this.loader = loader;
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        // Only scroll position and zoom are saved; the document itself is not part of the saved
        // state.
        Parcelable superState = super.onSaveInstanceState();
        MathSavedState s = new MathSavedState(superState);
        s.scrollX = getScrollX();
        s.scrollY = getScrollY();
        s.zoomScale = zoomScale;
        return s;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a MathSavedState goes straight to the superclass.
        if (!(state instanceof MathSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        MathSavedState s = (MathSavedState) state;
        super.onRestoreInstanceState(s.getSuperState());
        // The zoom is assigned directly rather than through applyZoom, so no re-measure happens
        // here.
        zoomScale = s.zoomScale;
        scrollTo(s.scrollX, s.scrollY);
    }

    public float getZoomScale() {
        return zoomScale;
    }

    public void setZoomScale(float zoomScale) {
        // Assigns the field only: the document is not re-measured and no redraw is requested.
        this.zoomScale = zoomScale;
    }

    public SelectionListener getMathViewListener() {
        return listener;
    }

    public void setMathViewListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setFocusedItem(int position) {
        this.focusedItem = position;
        // The document is touched only when the index actually changes; the change is then clamped
        // into view and redrawn.
        if (document != null && document.getSelectedIndex() != position) {
            document.setSelectedIndex(position);
            clampToBounds(document);
            invalidate();
        }
    }

    public void setCursorOffset(int start, int end) {
        if (document != null) {
            FormulaBox entry = document.getSelected();
            if (entry != null) {
                entry.updateSelection(start, end);
                invalidate();
            }
        }
    }
    
    /**
     * Brings every entry's horizontal offset into its allowed range, then scrolls the document so
     * the selected entry, or the whole document, fits vertically. Examples with viewHeight 1000:
     * sy -50, sh 200 scrolls by 50 to align the top. sy 900, sh 300 scrolls by -200 to align the
     * bottom. sy 100, sh 1500 scrolls by -100, so a too-tall entry gets its top at 0.
     */
    protected void clampToBounds(LineLayout layout) {
        FormulaBox selected = layout.getSelected();
        // the y offset of the selected entry relative to the viewport
        float sy;
        // the height of the selected entry relative to the viewport
        float sh;
        // if there is no selected item, use the document offset and height
        if (selected != null) {
            sy = selected.getTotalOffsetY() * zoomScale;
            sh = selected.getHeight()       * zoomScale;
        }
        else {
            sy = layout.getOffsetY()        * zoomScale;
            sh = layout.getContentHeight()  * zoomScale;
        }

        List<FormulaBox> entries = layout.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            FormulaBox f = entries.get(i);
            float x1 = f.getOffsetX() * zoomScale;
            float w1 = f.getWidth()   * zoomScale;
            float offsetX = x1;
            // Allowed horizontal range is -width + 2 * padding (at most 0, so an entry narrower
            // than 2 * padding may rest at 0) to contentWidth - 2 * padding.
            // Example: an entry 500 px wide with padding 12 can go as far left as -476.
            if (x1 < Math.min(-w1 + padding * 2, 0)) {
                offsetX = Math.min(-w1 + padding * 2, 0);
            }
            else if (x1 > contentWidth - padding * 2) {
                offsetX = contentWidth - padding * 2;
            }
            if (offsetX != x1) {
                f.setOffsetX(offsetX / zoomScale);
            }
        }

        float offsetY = 0;
        if (sy + sh < viewHeight) {
            // the entry ends above the bottom: scroll down only if its top is clipped
            if (sy < 0) {
                offsetY = Math.min(-sy, viewHeight - sy - sh);
            }
        }
        // the entry reaches below the bottom of the viewport
        else if (sy + sh > viewHeight && sy > 0){
            offsetY = -Math.min(sy, sy + sh - viewHeight);
        }
        
        // and adjust the document offset
        if (offsetY != 0) {
            layout.setOffsetY(layout.getOffsetY() + offsetY / zoomScale);
            invalidate();
        }
    }

    /**
     * Applies the same horizontal clamp as clampToBounds, then shifts the document so item's top
     * lands at documentY pixels. Example: documentY 300 and an item now at 450 at zoom 1.5 change
     * the offset by -100 units.
     */
    protected void scrollToItem(LineLayout layout, FormulaBox item, float documentY) {
        List<FormulaBox> entries = layout.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            FormulaBox f = entries.get(i);
            float x1 = f.getOffsetX() * zoomScale;
            float w1 = f.getWidth() * zoomScale;
            float offsetX = x1;
            if (x1 < Math.min(-w1 + padding * 2, 0)) {
                offsetX = Math.min(-w1 + padding * 2, 0);
            }
            else if (x1 > contentWidth - padding * 2) {
                offsetX = contentWidth - padding * 2;
            }
            if (offsetX != x1) {
                f.setOffsetX(offsetX / zoomScale);
            }
        }
        if (item != null) {
            float viewportY = (layout.getOffsetY() + item.getOffsetY()) * zoomScale;
            layout.setOffsetY(layout.getOffsetY() + ((documentY - viewportY) / zoomScale));
        }
    }

    /**
     * Used when the reserved bottom space grows by maxOffset pixels. It scrolls up just enough for
     * the selected entry's bottom to fit, but never more than maxOffset. Example: viewHeight 800,
     * sy 600, sh 300 and maxOffset 150 give -min(600, 100) = -100.
     */
    protected void clampTop(LineLayout layout, int maxOffset) {
        FormulaBox selected = layout.getSelected();
        // the y offset of the selected entry relative to the viewport
        float sy;
        // the height of the selected entry relative to the viewport
        float sh;
        // if there is no selected item, use the document offset and height
        if (selected != null) {
            sy = selected.getTotalOffsetY() * zoomScale;
            sh = selected.getHeight()       * zoomScale;
        }
        else {
            sy = layout.getTotalOffsetY()   * zoomScale;
            sh = layout.getContentHeight()  * zoomScale;
        }

        float offsetY = 0;
        if (sy + sh < viewHeight) {
            if (layout.getOffsetY() < 0) {
                offsetY = 0;
            }
        }
        // the entry reaches below the bottom of the viewport
        else if (sy + sh > viewHeight && sy > 0){
            offsetY = -Math.min(sy, sy + sh - viewHeight);
            offsetY = Math.max(offsetY, -maxOffset);
        }
        
        // and adjust the document offset
        if (offsetY != 0) {
            layout.setOffsetY(layout.getOffsetY() + offsetY / zoomScale);
            invalidate();
        }
    }

    /**
     * Used when the reserved bottom space shrinks. It scrolls down only when the selected entry's
     * top is above the viewport, by at most maxOffset. Example: sy -80, sh 200, viewHeight 1000
     * and maxOffset 50 give 50.
     */
    protected void clampBottom(LineLayout layout, int maxOffset) {
        FormulaBox selected = layout.getSelected();
        // the y offset of the selected entry relative to the viewport
        float sy;
        // the height of the selected entry relative to the viewport
        float sh;
        // if there is no selected item, use the document offset and height
        if (selected != null) {
            sy = selected.getTotalOffsetY() * zoomScale;
            sh = selected.getHeight()       * zoomScale;
        }
        else {
            sy = layout.getTotalOffsetY()   * zoomScale;
            sh = layout.getContentHeight()  * zoomScale;
        }

        float offsetY = 0;
        if (sy + sh < viewHeight && sy < 0) {
            offsetY = Math.min(Math.min(-sy, viewHeight - sy - sh), maxOffset);
        }
        
        // and adjust the document offset
        if (offsetY != 0) {
            layout.setOffsetY(layout.getOffsetY() + offsetY / zoomScale);
            invalidate();
        }
    }

    /**
     * Affects the current document's background immediately; drawDocument also skips clipping to
     * the view background while read-only.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        if (document != null) {
            document.setBackground(readOnly ? null : editGroupDrawable);
        }
    }

    public int getBottomLine() {
        return bottomLine;
    }
    
    public void setBottomInset(int bottomLine, int inset) {
        // delta is the change in total bottom reservation: going from 100 + 50 to 200 + 50 gives
        // 100, so the viewport shrinks and clampTop may scroll up by at most 100. A change that
        // leaves the sum unchanged is ignored entirely, fields included.
        int delta = bottomLine + inset - this.bottomLine - bottomInset;
        if (delta != 0) {
            this.bottomLine = bottomLine;
            this.bottomInset = inset;
            this.viewHeight = contentHeight - bottomLine - bottomInset;
            if (document != null) {
                if (delta > 0) {
                    clampTop(document, delta);
                }
                else {
                    clampBottom(document, -delta);
                }
            }
        }
    }

    public void setAddEnabled(boolean addEnabled) {
        this.addEnabled = addEnabled;
    }

    public void setVisualEditing(boolean visualEditing) {
        // Read by drawCursor and placeCursor; no redraw is requested here.
        this.visualEditing = visualEditing;
    }

}
