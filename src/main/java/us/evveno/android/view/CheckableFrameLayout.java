/*
 * Makes a frame layout behave as a Checkable by forwarding setChecked, isChecked and toggle to one
 * Checkable held in a field. After inflation that field is filled by a depth-first search of the
 * descendants, and setCheckable or bindCheckable can replace it later; while it is null the calls
 * do nothing and isChecked returns false.
 */
package us.evveno.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableFrameLayout extends FrameLayout implements Checkable {

    private Checkable checkable;

    public CheckableFrameLayout(Context context) {
        super(context);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        if(checkable != null) checkable.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkable != null? checkable.isChecked() : false;
    }

    @Override
    public void toggle() {
        if(checkable != null) checkable.toggle();
    }

    public Checkable getCheckable() {
        return checkable;
    }

    public void setCheckable(Checkable checkable) {
        this.checkable = checkable;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist once inflation finishes, so the search runs here rather than in a
        // constructor.
        bindCheckable();
    }

    public void bindCheckable() {
        checkable = findCheckable(this);
    }

    /**
     * Returns the first Checkable in child order, descending into each ViewGroup child before its
     * later siblings, or null if there is none; the group passed in is not itself tested.
     */
    protected Checkable findCheckable(ViewGroup v) {
        final int l = v.getChildCount();
        for(int i=0; i < l; i++) {
            View c = v.getChildAt(i);
            if(c instanceof Checkable) return (Checkable)c;
            if(c instanceof ViewGroup) {
                Checkable cc = findCheckable((ViewGroup)c);
                if(cc != null) return cc;
            }
        }
        return null;
    }
}
