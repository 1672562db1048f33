/*
 * A preference holding an int chosen from a range, with optional text labels, all read from XML
 * attributes in the constructor. Its nested dialog fragment copies the range, value and labels
 * from the preference on first creation, or from saved state after recreation. It shows them in a
 * centered NumberPicker and, on a positive close, passes the picked value back through setValue.
 */
package us.evveno.android.preference;

import resources.NumberPickerAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

public class NumberPickerPreference extends DialogPreference {
    private int value;
    private int minValue;
    private int maxValue;
    private String[] entries;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * min and max default to 0 when their attributes are absent, and entries stays null when there
     * is no labels attribute.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray t = context.obtainStyledAttributes(attrs, NumberPickerAttrs.numberPicker);
        minValue = t.getInt(NumberPickerAttrs.numberPickerMin, 0);
        maxValue = t.getInt(NumberPickerAttrs.numberPickerMax, 0);
        // Labels are copied into a String array because NumberPicker.setDisplayedValues takes
        // String[], not CharSequence[].
        final CharSequence[] names = t.getTextArray(NumberPickerAttrs.numberPickerEntries);
        if (names != null) {
            entries = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                entries[i] = names[i].toString();
            }
        }
        t.recycle();
    }

    /**
     * Keeps the int where the dialog fragment copies it on first creation, and hands its decimal
     * text, e.g. "7", to e0; onSetInitialValue also works in text and parses it back with
     * Integer.parseInt.
     */
    public void setValue(int value) {
        this.value = value;
        e0(Integer.toString(value));
        J();
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // With no default the range minimum is used, so a minimum of 5 reaches u as the text "5".
        if (defaultValue == null)
            defaultValue = minValue;
        // The result of u must be decimal text; anything else makes Integer.parseInt throw
        // NumberFormatException.
        setValue(Integer.parseInt(u(defaultValue.toString())));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, minValue);
    }

    public static class NumberPickerPreferenceDialogFragment extends PreferenceDialogFragmentCompat {
        private static final String MIN_VALUE = "NumberPickerPreferenceDialogFragment.minValue";
        private static final String MAX_VALUE = "NumberPickerPreferenceDialogFragment.maxValue";
        private static final String VALUE = "NumberPickerPreferenceDialogFragment.value";
        private static final String ENTRIES = "NumberPickerPreferenceDialogFragment.entries";

        private int minValue;
        private int maxValue;
        private int value;
        private String[] entries;

        private NumberPicker picker;

        public static NumberPickerPreferenceDialogFragment newInstance(String key) {
            final NumberPickerPreferenceDialogFragment fragment = new NumberPickerPreferenceDialogFragment();
            final Bundle b = new Bundle(1);
            b.putString("key", key);
            fragment.K1(b);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A null state means first creation, so the values come straight from the outer
            // preference's private fields; after recreation the saved copies are used, so the
            // preference is not needed.
            if (savedInstanceState == null) {
                final NumberPickerPreference preference = getPreference();
                minValue = preference.minValue;
                maxValue = preference.maxValue;
                value = preference.value;
                entries = preference.entries;
            } else {
                minValue = savedInstanceState.getInt(MIN_VALUE);
                maxValue = savedInstanceState.getInt(MAX_VALUE);
                value = savedInstanceState.getInt(VALUE);
                entries = savedInstanceState.getStringArray(ENTRIES);
            }
        }

        @Override
        public void onSaveInstanceState(@NonNull final Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(MIN_VALUE, minValue);
            outState.putInt(MAX_VALUE, maxValue);
            // Saves the picker's current position when the view exists, so a scrolled but
            // unconfirmed choice survives recreation; without a picker the last known value is
            // saved.
            outState.putInt(VALUE, picker != null ? picker.getValue() : value);
            outState.putStringArray(ENTRIES, entries);
        }

        private NumberPickerPreference getPreference() {
            return (NumberPickerPreference)o2();
        }

        @Override
        protected void onBindDialogView(final View view) {
            super.onBindDialogView(view);

            // picker is built in onCreateDialogView, which the base class runs before this method.
            // The range is set before the labels and the value: setDisplayedValues needs at least
            // max-min+1 labels (0..4 needs 5), and setValue clamps into the range.
            picker.setMinValue(minValue);
            picker.setMaxValue(maxValue);
            if (entries != null) {
                picker.setDisplayedValues(entries);
            }
            // Keeps scrolling past the maximum from wrapping round to the minimum.
            picker.setWrapSelectorWheel(false);
            picker.setValue(value);
        }

        @Override
        protected View onCreateDialogView(final Context context) {
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;

            picker = new NumberPicker(context);
            picker.setLayoutParams(params);

            final FrameLayout layout = new FrameLayout(C1());
            layout.addView(picker);
            return layout;
        }

        @Override
        public void onDialogClosed(final boolean positiveResult) {
            if (positiveResult) {
                // clearFocus makes the picker take any number typed into its text field before
                // getValue reads it.
                picker.clearFocus();
                int val = picker.getValue();
                NumberPickerPreference preference = getPreference();
                // The value is applied only when b returns true for it.
                if (preference.b(val)) {
                    preference.setValue(val);
                }
            }
        }
    }
}
