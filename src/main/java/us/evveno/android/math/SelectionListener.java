package us.evveno.android.math;

/**
 * Receives selection and editing events from the MathView.
 */
public interface SelectionListener {
    /**
     * Notifies when a formula has been selected.
     *
     * @param index    the index of the selected formula
     * @param byTap    true if selected by a tap
     */
    void onEntrySelected(int index, boolean byTap);

    /**
     * TapListener always passes true as byTap, and passes equal start and end to onRangeSelected
     * for a plain caret.
     */
    void onCursorMoved(int offsetX, int offsetY);

    void onEntryChanged(int index);

    /**
     * Notifies when the icon next to a formula has been tapped.
     *
     * @param index    index of clicked formula
     */
    void onEntryClicked(int index);

    /**
     * Notifies when a range of characters has been selected in one formula.
     *
     * @param name         the name of the node holding the selection
     * @param selectStart  start index of the selection
     * @param selectEnd    end index of the selection
     */
    void onRangeSelected(String name, int selectStart, int selectEnd);

    void onUpdate();
}
