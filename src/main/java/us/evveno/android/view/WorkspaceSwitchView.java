/*
 * Horizontally scrolling strip of workspace icons held in one container child, one ImageView per
 * workspace, numbered from 1. Icons past maxWorkspaces are hidden; setSelected tints the chosen
 * icon, scrolls it into view and tells the WorkspaceChangeListener. onMeasure sizes the strip from
 * how many icons fit in a third of the screen width, and onDraw paints left and right arrows while
 * more workspaces exist than fit.
 */
package us.evveno.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import us.evveno.android.common.ColorIds;
import us.evveno.android.common.IconResources;

public class WorkspaceSwitchView extends HorizontalScrollView implements View.OnClickListener {

    /**
     * 1-based; 0 until the first setSelected.
     */
    private int selectedWorkspace;
    private ViewGroup workspaceContainer;
    private PorterDuffColorFilter selectedFilter;
    private PorterDuffColorFilter unselectedFilter;
    private Drawable leftArrow, rightArrow;

    private WorkspaceChangeListener workspaceChangeListener;
    private int visibleCount = 3;
    private int maxWorkspaces = 3;
    /**
     * Measured width of the first icon, used as every icon's width in the scroll and arrow
     * arithmetic.
     */
    private int workspaceWidth;
    private int visibleWidth;

    public WorkspaceSwitchView(Context context) {
        super(context);
        initResources(context);
    }

    public WorkspaceSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    protected void initResources(Context context) {
        Resources resources = context.getResources();
        int selectedColor = context.getColor(ColorIds.colorIcon);
        selectedFilter = new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        unselectedFilter = new PorterDuffColorFilter(0xffe0e0e0, PorterDuff.Mode.SRC_IN);
        leftArrow = resources.getDrawable(IconResources.sym_arrow_left, null);
        rightArrow = resources.getDrawable(IconResources.sym_arrow_right, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initWorkspaces();
    }

    protected void initWorkspaces() {
        workspaceContainer = (ViewGroup)this.getChildAt(0);
        final int l = workspaceContainer.getChildCount();
        for(int i=0; i < l; i++) {
            View c = workspaceContainer.getChildAt(i);
            c.setOnClickListener(this);
            ((ImageView)c).setColorFilter(unselectedFilter);
            if(i >= maxWorkspaces) {
                c.setVisibility(View.GONE);
            }
        }
        // Before the first layout the scroll inside is skipped, and onLayout repeats it.
        setSelected(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // E.g. a 1080-pixel screen, 100-pixel icons, no padding and 5 workspaces: maxWidth 360,
        // visibleCount min(5, max(3, 3)) = 3, and width 300 grows by a quarter icon to 325,
        // showing part of a fourth icon.
        int maxWidth = getContext().getResources().getDisplayMetrics().widthPixels / 3;
        workspaceWidth = workspaceContainer.getChildAt(0).getMeasuredWidth();
        visibleCount = Math.min(maxWorkspaces, Math.max(3, maxWidth / workspaceWidth));
        int width = workspaceWidth * visibleCount + getPaddingLeft() + getPaddingRight();
        if(width < maxWidth && visibleCount < maxWorkspaces) {
            width = Math.min(width + workspaceWidth / 4, maxWidth);
        }
        visibleWidth = width - getPaddingLeft() - getPaddingRight();
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0), getMeasuredHeightAndState());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(selectedWorkspace > 0) {
            scrollToWorkspace(selectedWorkspace);
        }
    }

    @Override
    public void onClick(View view) {
        // Converts to the 1-based number; a view outside the container gives 0 and is ignored.
        int idx = workspaceContainer.indexOfChild(view) + 1;
        if(idx > 0 && selectedWorkspace != idx) setSelected(idx);
    }

    public int getSelected() {
        return selectedWorkspace;
    }

    public void setSelected(int selected) {
        // The old icon is untinted only when both old and new numbers are in range, and the
        // listener is called even when selected is out of range, with the number unchanged.
        if(selectedWorkspace > 0 && selectedWorkspace <= maxWorkspaces && selected > 0 && selected <= maxWorkspaces) {
            ImageView iv = (ImageView)getWorkspaceView(selectedWorkspace);
            iv.setColorFilter(unselectedFilter);
        }
        if(selected > 0 && selected <= maxWorkspaces) {
            ImageView iv = (ImageView)getWorkspaceView(selected);
            iv.setColorFilter(selectedFilter);
            scrollToWorkspace(selected);
            selectedWorkspace = selected;
        }
        if(workspaceChangeListener != null) workspaceChangeListener.onWorkspaceChanged(selectedWorkspace);
    }

    protected void scrollToWorkspace(int idx) {
        if(getWidth() == 0) return; // not yet measured and laid out
        int left = getScrollX();
        int scrollLeft = (idx - 1) * workspaceWidth;
        // Scrolls only when the icon lies wholly left or wholly right of the visible part, then
        // places it one icon from the left edge. With 100-pixel icons, visibleWidth 325 and scroll
        // 0, workspace 5 starts at 400 and scrolls to 300; workspace 2 stays put.
        // HorizontalScrollView clamps the -100 target of workspace 1 to 0.
        if(workspaceWidth * idx <= left || scrollLeft >= left + visibleWidth) {
            scrollTo(scrollLeft - workspaceWidth, 0);
        }
    }

    protected View getWorkspaceView(int idx) {
        return workspaceContainer.getChildAt(idx - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Arrows are drawn only when some workspaces cannot fit; translating by the scroll offset
        // keeps them at the visible edges.
        if(maxWorkspaces > visibleCount) {
            int h = leftArrow.getIntrinsicHeight();
            int w = leftArrow.getIntrinsicWidth();
            int x = getScrollX();
            canvas.save();
            canvas.translate(x, (getHeight() - h) / 2);
            if(x > 0) {
                leftArrow.setBounds(0, 0, w, h);
                leftArrow.draw(canvas);
            }
            // The right arrow stays until the scroll reaches the content end; with five 100-pixel
            // icons and visibleWidth 325 that end is 175.
            if(x < workspaceWidth * maxWorkspaces - visibleWidth) {
                canvas.translate(getWidth() - w, 0);
                rightArrow.setBounds(0, 0, w, h);
                rightArrow.draw(canvas);
            }
            canvas.restore();
        }
    }

    public WorkspaceChangeListener getWorkspaceChangeListener() {
        return workspaceChangeListener;
    }

    public void setWorkspaceChangeListener(WorkspaceChangeListener workspaceChangeListener) {
        this.workspaceChangeListener = workspaceChangeListener;
    }

    public int getMaxWorkspaces() {
        return maxWorkspaces;
    }

    public void setMaxWorkspaces(int maxWorkspaces) {
        // Shows the first maxWorkspaces icons and hides the rest; before inflation only the number
        // is stored and initWorkspaces applies it.
        if(this.maxWorkspaces != maxWorkspaces) {
            this.maxWorkspaces = maxWorkspaces;
            if(workspaceContainer != null) {
                final int l = workspaceContainer.getChildCount();
                for(int i=0; i < l; i++) {
                    View c = workspaceContainer.getChildAt(i);
                    if(i >= maxWorkspaces) {
                        c.setVisibility(View.GONE);
                    } else {
                        c.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
