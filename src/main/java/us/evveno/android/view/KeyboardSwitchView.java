/*
 * Row of icons in which at most one child carries the icon tint and the rest a light grey. After
 * inflation each child gets this view as its click listener and the grey tint, then index 0 is
 * selected; a click selects the clicked child and passes the index to the KeyboardActionListener
 * when one is set. Each child is cast to ImageView.
 */
package us.evveno.android.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import us.evveno.android.common.ColorIds;
import us.evveno.android.kbd.KeyboardActionListener;

public class KeyboardSwitchView extends LinearLayout implements View.OnClickListener {

    private int selectedIndex = -1;
    private PorterDuffColorFilter selectedFilter;
    private PorterDuffColorFilter unselectedFilter;

    private KeyboardActionListener keyboardActionListener;

    public KeyboardSwitchView(Context context) {
        super(context);
        initColors(context);
    }

    public KeyboardSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(context);
    }

    protected void initColors(Context context) {
        int selectedColor = context.getColor(ColorIds.colorIcon);
        selectedFilter = new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        unselectedFilter = new PorterDuffColorFilter(0xffe0e0e0, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initChildren();
    }

    protected void initChildren() {
        final int l = this.getChildCount();
        for(int i=0; i < l; i++) {
            View c = this.getChildAt(i);
            c.setOnClickListener(this);
            ImageView iv = (ImageView)c;
            iv.setColorFilter(unselectedFilter);
        }
        setSelected(0);
    }

    @Override
    public void onClick(View view) {
        // A view that is not a child yields -1, which setSelected ignores, so the listener then
        // receives the previous index.
        final int idx = this.indexOfChild(view);
        setSelected(idx);
        KeyboardActionListener keyboardListener = keyboardActionListener;
        if(keyboardListener != null) {
            keyboardListener.selectIndex(selectedIndex);
        }
    }

    public int getSelected() {
        return selectedIndex;
    }

    public void setSelected(int selected) {
        // Negative and unchanged indices are ignored. The old child is untinted and the new one
        // tinted only when inside the child count, yet any index is stored: with 3 children,
        // setSelected(5) untints the current child, tints none and stores 5.
        if(selected >= 0 && selectedIndex != selected) {
            final int l = this.getChildCount();
            if(selectedIndex >= 0 && selectedIndex < l) {
                ImageView iv = (ImageView)this.getChildAt(selectedIndex);
                iv.setColorFilter(unselectedFilter);
            }
            if(selected >= 0 && selected < l) {
                ImageView iv = (ImageView)this.getChildAt(selected);
                iv.setColorFilter(selectedFilter);
            }
            this.selectedIndex = selected;
        }
    }

    public KeyboardActionListener getKeyboardActionListener() {
        return keyboardActionListener;
    }

    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
    }
}
