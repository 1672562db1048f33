/*
 * A dialog preference that keeps a color as "#" plus six hex digits and tints the swatch image in
 * its row with that color. onGetDefaultValue saves the XML default in colorValue, and setColor
 * compares against it to decide what to persist, so a color equal to the default is persisted as
 * null.
 */
package us.evveno.android.preference;

import us.evveno.android.frac.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import android.annotation.Nullable;
import android.preference.DialogPreference;

public class ColorPreference extends DialogPreference {
    private String colorValue;
    private int color;

    public ColorPreference(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Masks off the alpha byte, so 0xFF336699 becomes "336699"; %06X pads with leading zeros and
     * writes uppercase digits.
     */
    private static String formatHex(final int color) {
        return String.format("%06X", color & 0x00FFFFFF);
    }

    private void applyColorFilter(View v) {
        if (v instanceof ImageView) {
            ((ImageView)v).setColorFilter(color);
        }
    }

    protected void setup() {
        setLayoutResource(R.layout.preference_color);
        setWidgetLayoutResource(R.layout.preference_color_widget);
    }

    public void setColor(int color) {
        this.color = color;

        final String value = "#" + formatHex(color);
        // Exact string comparison, so it matches only a default written in the same uppercase
        // six-digit form.
        if (value.equals(colorValue))
            persistString(null);
        else
            persistString(value);
        notifyChanged();
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        View v = view.findViewById(R.id.colorSwatch);
        applyColorFilter(v);
    }

    @Override
    protected void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue) {
        setColor(Color.parseColor(getPersistedString((String) defaultValue)));
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        return colorValue = a.getString(index);
    }
}
