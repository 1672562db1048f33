/*
 * Opens and closes a drawer by scrolling its parent container rather than moving the view itself.
 * onTouchEvent remembers the down point, scrolls the container as the finger moves, and on release
 * snaps open or shut against 85% and 15% thresholds of the container's height. open and close show
 * or hide the keyboardLayout view in the container, reset the scroll, and report a position and
 * height to the DrawerListener. The closed flag, shared by all these paths, is reapplied by
 * onSizeChanged after every resize.
 */
package us.evveno.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import us.evveno.android.common.ViewIds;

public class DrawerView extends LinearLayout {

    /**
     * Starts true; only open clears it and only close sets it, and a drag that begins while it is
     * true opens the drawer first.
     */
    boolean   closed       = true;

    private boolean horizontal = false;

    /**
     * Raw screen position of the last consumed touch point; each move scrolls by the distance from
     * it, then advances it by the amount actually scrolled, so a clamped remainder is applied on a
     * later move.
     */
    private int downY, downX;
    private DrawerListener drawerListener;
    private GestureDetector gestureDetector;
    /**
     * Set by an upward drag and cleared by a downward drag of an open drawer; the release uses it
     * to pick the 85% or the 15% threshold.
     */
    private boolean dragging;

    public DrawerView(Context context) {
        super(context);
        initGestureDetector();
    }

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public DrawerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetector();
    }

    protected void initGestureDetector() {
        this.gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }
        });
        horizontal = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Raw coordinates are used because the container scroll moves this view on screen during
        // the drag, which would shift view-relative positions.
        int eventX = (int)ev.getRawX();
        int eventY = (int)ev.getRawY();

        // Once the detector consumes an event, handling ends here, except for a release, which
        // still reaches the open/close snap below. Every fling is consumed, because onFling
        // returns true.
        boolean gestureAccepted = this.gestureDetector.onTouchEvent(ev);
        if(gestureAccepted && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) return true;
        ViewGroup drawerContainer = getDrawerContainer();
        int drawerWidth = drawerContainer.getWidth();
        int drawerHeight = drawerContainer.getHeight();
        // Scroll offsets are zero after open or close and negative while a drag pushes the content
        // down, so -y is how far the drawer is lowered.
        int x = drawerContainer.getScrollX();
        int y = drawerContainer.getScrollY();

        switch(action) {
        case MotionEvent.ACTION_DOWN:
            downX = eventX;
            downY = eventY;
            break;
        case MotionEvent.ACTION_MOVE:
            if(horizontal) {
                int dx = downX - eventX;
                if(dx > 0) {
                    dragging = true;
                    if(closed) {
                        View parent = (View)drawerContainer.getParent();
                        int delta = parent.getWidth() - this.getWidth();
                        if(delta <= 0) {
                            parent = (View)drawerContainer.getParent().getParent();
                            delta = parent.getWidth() - this.getWidth();
                        }
                        drawerContainer.scrollTo(-delta,0);
                        x = -delta;
                        open(false);
                    }
                    if(x < 0) {
                        if(dx > -x) {
                            dx = -x;
                        }
                        drawerContainer.scrollBy(dx,0);
                        downX = downX - dx;
                    }
                } else if(dx < 0) {

                    if(!closed) {
                        dragging = false;
                        int delta = drawerWidth - this.getWidth();
                        if(dx > -x - delta) {
                            drawerContainer.scrollBy(dx, 0);
                            downX = downX - dx;
                        } else {
                            close();
                            downY = downY + delta + x;
                        }
                    }
                }
            } else {
                // Positive dy means the finger moved up, toward opening.
                int dy = downY - eventY;
                if(dy > 0) {
                    dragging = true;
                    // Opening from a drag: the keyboard is about to be shown, so its height is
                    // added to drawerHeight and the container is scrolled down by that height
                    // before open(false), keeping the content in place until later moves scroll it
                    // back up.
                    if(closed) {
                        View view = drawerContainer.findViewById(ViewIds.keyboardLayout);
                        int keyboardHeight = view.getHeight();
                        // A hidden keyboard reports height 0, so it is measured at the container
                        // width with an unspecified height to learn the height it will take.
                        if(keyboardHeight == 0) {
                            view.measure(MeasureSpec.makeMeasureSpec(drawerWidth, MeasureSpec.EXACTLY), 0);
                            keyboardHeight = view.getMeasuredHeight();
                        }
                        drawerHeight += keyboardHeight;
                        if(keyboardHeight > 0) {
                            drawerContainer.scrollTo(0, -keyboardHeight);
                            y = -keyboardHeight;
                        }
                        open(false);
                    }
                    if(y < 0) {
                        // Clamp so the scroll stops at 0: with y -300 and dy 400, dy becomes 300
                        // and the container ends fully scrolled back.
                        if(dy > -y) {
                            dy = -y;
                        }
                        drawerContainer.scrollBy(0, dy);
                        downY = downY - dy;
                        DrawerListener listener = drawerListener;
                        if(listener != null) {
                            final int h = getHeight();
                            // Reported only when positive; e.g. drawerHeight 1000, y -300, dy 100
                            // and height 100 give 1000 - 300 + 100 - 100 = 700.
                            int  el = drawerHeight + y + dy - h;
                            if(el > 0) listener.onDrawerMoved(el, h);
                        }
                    }
                } else if(dy < 0) { // dragging down

                    if(!closed) {
                        dragging = false;
                        // delta is the farthest the content may be pushed down; e.g. container
                        // 1000 and view 100 give 900, so from y 0 a move of -50 scrolls, while
                        // -950 closes the drawer instead.
                        int delta = drawerHeight - this.getHeight();
                        if(dy > -y - delta) {
                            drawerContainer.scrollBy(0, dy);
                            downY = downY - dy;
                            DrawerListener listener = drawerListener;
                            if(listener != null) {
                                int  el = drawerContainer.getScrollY() + delta;
                                final int h = getHeight();
                                listener.onDrawerMoved(el, h);
                            }
                        } else {
                            close();
                            downY = downY + delta + y;
                        }
                    }
                }

            }
            return true;
        case MotionEvent.ACTION_UP:
        // A release after an upward drag opens unless the content sits 85% of the height or more
        // down; otherwise an open drawer stays open only under 15%. E.g. height 1000 and y -200:
        // 200 < 850 opens after a drag, but 200 >= 150 closes without one.
        case MotionEvent.ACTION_CANCEL:
            if(horizontal) {
                if(dragging) {
                    if(-x < drawerWidth * .85) {
                        open(true);
                    } else {
                        close();
                    }
                } else if(!closed) {
                    if(-x < drawerWidth * .15) {
                        open(true);
                    } else {
                        close();
                    }
                }
            } else {
                if(dragging) {
                    if(-y < drawerHeight * .85) {
                        open(true);
                    } else {
                        close();
                    }
                } else if(!closed) {
                    if(-y < drawerHeight * .15) {
                        open(true);
                    } else {
                        close();
                    }
                }
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The container is the direct parent, so this view must sit inside a ViewGroup.
     */
    protected ViewGroup getDrawerContainer() {
        return (ViewGroup)getParent();
    }

    public void open(boolean animate) {
        // With animate false the scroll is left as is, so a drag in progress keeps its offset.
        closed = false;
        setKeyboardHidden(closed);
        View parent = getDrawerContainer();
        if(animate) parent.scrollTo(0, 0);
        if (drawerListener != null) {
            drawerListener.setDrawerClosed(closed);
            if(animate && ! horizontal) {
                final int drawer = parent.getHeight();
                int el, height = this.getHeight();
                int visibility = getVisibility();
                // Normally reports the container height minus this view's height, e.g. 700 - 100 =
                // 600. If the container is at most 6 pixels taller, or this view is visible but at
                // most 6 pixels tall, the keyboard is measured at the container width and its
                // height added; a view that small is then measured unconstrained and its height
                // not subtracted, while any other view's height is subtracted.
                if(drawer - height > 6 && (height > 6 || visibility == View.GONE)) {
                    el = drawer - height;
                } else {
                    View view = getDrawerContainer().findViewById(ViewIds.keyboardLayout);
                    view.measure(MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY), 0);
                    el = drawer + view.getMeasuredHeight();
                    if(height <= 6 && visibility != View.GONE) {
                        measure(0, 0);
                        height = getMeasuredHeight();
                    } else {
                        el -= height;
                    }
                }
                drawerListener.onDrawerMoved(el, height);
            }
        }
    }

    public void close() {
        closed = true;

        // The listener sees position 0 with this view's height, 0 when it is gone and its measured
        // size if it has none yet, before the keyboard is hidden and the scroll reset.
        if (drawerListener != null) {
            if(getVisibility() == View.GONE) {
                drawerListener.onDrawerMoved(0, 0);
            } else {
                int height = this.getMeasuredHeight();
                if(height == 0) {
                    measure(0, 0);
                    height = getMeasuredHeight();
                }
                drawerListener.onDrawerMoved(0, height);
            }
            drawerListener.setDrawerClosed(closed);
        }
        setKeyboardHidden(closed);

        ViewGroup parent = getDrawerContainer();
        parent.scrollTo(0, 0);
    }

    protected void setKeyboardHidden(boolean hidden) {
        ViewGroup parent = getDrawerContainer();
        View keyboard = parent.findViewById(ViewIds.keyboardLayout);
        // A container without the keyboard view is left as is.
        if(keyboard != null) keyboard.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Get the current <code>DrawerListener</code> for this <code>DrawerView</code>.
     *
     * @return the <code>DrawerListener</code> associated with this <code>DrawerView</code>.
     */
    public DrawerListener getDrawerListener() {
        return drawerListener;
    }

    /**
     * Set the <code>DrawerListener</code> for this <code>DrawerView</code>.
     *
     * @param drawerListener the <code>DrawerListener</code>.
     */
    public void setDrawerListener(DrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reapplies the current state at the new size: close resets the scroll, open(true) scrolls
        // fully open and reports the new position.
        if(closed) close();
        else open(true);
    }
}
