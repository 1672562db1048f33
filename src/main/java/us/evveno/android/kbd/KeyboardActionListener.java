package us.evveno.android.kbd;

/**
 * Receives what the keys of a {@link KeyboardView} do.
 */
public interface KeyboardActionListener {

    /**
     * A key with a code: a character, or a command (-1 shift, -2 next keyboard, -3 close,
     * -5 delete, 10 new line). label is the text a delete removes back to, or null.
     */
    void onKey(int primaryCode, String label);

    /**
     * Selects the keyboard at this index.
     */
    void selectIndex(int index);

    void swipeRight();

    void swipeLeft();

    void swipeDown();

    void swipeUp();

    void onPress(int primaryCode);

    void onRelease(int primaryCode);

    /**
     * Types text; selectionLabel, when not null, is put after the selection, which stays between
     * them.
     */
    void commitText(String text, String selectionLabel);

    /**
     * As commitText, also taking in prev just before and next just after an empty selection.
     */
    void commitTextAround(String text, String selectionLabel, String prev, String next);
}
