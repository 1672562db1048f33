/*
 * Connects an in-app keyboard to EditText fields and keeps each keyboard's state across keyboard
 * switches and app restarts. setupEditText wires a field so that touches hide the system input
 * method and open the drawer that holds the keyboard. When the field gains focus, the keyboard is
 * pointed at that field's text, after switching to an allowed keyboard if needed. selectIndex
 * saves the outgoing keyboard's state into keyboardStates before switching and restores the
 * incoming keyboard's state afterwards. writeState and restoreState move that map and the drawer
 * flag for each orientation to and from SharedPreferences. If setDrawer has not been called yet,
 * the drawer calls in these paths do nothing.
 */
package us.evveno.android;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Editable;
import android.text.method.ArrowKeyMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import us.evveno.android.common.StringResources;
import us.evveno.android.kbd.KeyboardInputHandler;
import us.evveno.android.kbd.KeyboardView;
import us.evveno.android.util.AppPreferences;
import us.evveno.android.view.DrawerView;
import us.evveno.android.view.KeyboardSwitchView;

public class KeyboardController extends KeyboardInputHandler {
    /**
     * Keyed by each keyboard's key code from keyCodes, not by its index. Entries are created on
     * first use by saveKeyboardState or loaded by restoreState.
     */
    protected SparseArray<KeyboardState> keyboardStates =
            new SparseArray<>();
    protected DrawerView drawer;
    protected KeyboardSwitchView switchView;
    /**
     * Whether the drawer should be open in the current orientation; it is stored under separate
     * landscape and portrait preference keys.
     */
    protected boolean drawerOpen;

    public KeyboardController(final KeyboardView keyboardView, Editable text, int[] keyCodes) {
        super(keyboardView, text, keyCodes);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setupEditText(final Context context, final EditText text) {
        final String privateImeOptions = text.getPrivateImeOptions();
        // A private IME option of exactly "-1" marks a field that gets no touch or movement
        // handling here; focusing such a field closes an open drawer instead of opening it.
        final boolean imeDisabled = "-1".equals(privateImeOptions);
        final boolean api21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        final boolean api23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        if (!imeDisabled) {
            if (api21) {
                // From API 21 the field can refuse the system keyboard on focus. Each touch still
                // asks the input method manager to hide any system keyboard for the window, then
                // opens the drawer if it is closed.
                text.setShowSoftInputOnFocus(false);
                text.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

                        if (drawer != null && drawer.isClosed()) {
                            drawer.open(true);
                        }

                        // Returning false lets the EditText handle the touch itself, so cursor
                        // placement and selection still work.
                        return false;
                    }
                });
            } else {
                text.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        try {
                            // Before API 21 the event is passed to the field by hand and then
                            // consumed, because true is returned below. The field still moves its
                            // cursor, and a RuntimeException it throws is logged instead of
                            // escaping the touch dispatch.
                            text.onTouchEvent(event);
                        } catch (RuntimeException e) {
                            Log.e("", e.toString(), e);
                        }
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

                        if (drawer != null && drawer.isClosed()) {
                            drawer.open(true);
                        }

                        return true;
                    }
                });
            }

            if (!api23) {
                text.setMovementMethod(new ArrowKeyMovementMethod() {
                    @Override
                    public boolean canSelectArbitrarily() {
                        return false;
                    }
                });
            }
        }

        // Below API 23 the field's context menu is replaced by one whose clear, copy and paste
        // entries act on the whole text rather than the selection.
        if (!api23) {

            final MenuItem.OnMenuItemClickListener menuListener =
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            ClipboardManager clipboardManager = (ClipboardManager) context
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            switch (item.getItemId()) {
                                case android.R.id.empty:
                                    text.getEditableText().clear();
                                    break;
                                case android.R.id.copy:
                                    // Copies the entire field text, not only the selected part.
                                    clipboardManager.setText(text.getText());
                                    break;
                                case android.R.id.paste:
                                    CharSequence insertText = clipboardManager.getText();
                                    if (insertText != null && insertText.length() > 0) {
                                        // Inserts at the later end of the selection without
                                        // replacing the selected text; for a selection of 3..7 the
                                        // clipboard text goes in at 7.
                                        int selectionEnd = Math.max(text.getSelectionStart(),
                                                text.getSelectionEnd());
                                        Editable editable = text.getEditableText();
                                        editable.insert(selectionEnd, insertText);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                    };

            text.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View view,
                                                ContextMenu.ContextMenuInfo menuInfo) {
                    // Drops any items added before this listener runs, so only the entries below
                    // appear.
                    menu.clear();

                    // Clear and copy appear only when the field has text, and paste only when the
                    // clipboard has text. An empty field with an empty clipboard therefore gets an
                    // empty menu.
                    if (text.getText().length() > 0) {
                        menu.add(0, android.R.id.empty, 0, StringResources.clear_text)
                                .setOnMenuItemClickListener(menuListener);
                        menu.add(0, android.R.id.copy, 0, StringResources.copy_text)
                                .setOnMenuItemClickListener(menuListener);
                    }

                    ClipboardManager clipboardManager = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboardManager.hasText()) {
                        menu.add(0, android.R.id.paste, 0, StringResources.paste_text)
                                .setOnMenuItemClickListener(menuListener);
                    }
                }
            });
        }

        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus is handled; losing focus leaves the keyboard as it is.
                if (hasFocus) {
                    EditText view2 = (EditText) view;
                    if (imeDisabled) {
                        if (drawer != null && !drawer.isClosed()) {
                            drawer.close();
                        }
                        // The keyboard is still pointed at this field's text through setText, even
                        // though the drawer is now closed.
                        setText(view2.getEditableText());
                    } else {
                        // Without private IME options every keyboard index is accepted, and the
                        // current one stays selected.
                        if (privateImeOptions != null) {
                            // Allowed keyboard indexes, e.g. "0,2"; the first one is used as fallback
                            String[] modes = privateImeOptions.split(",");
                            boolean found = false;
                            for (String mode : modes) {
                                // Only the first character of each entry is read as a digit, so an
                                // index above 9 cannot be written. With "0,2" and keyIndex 1
                                // nothing matches and selectIndex(0) runs; with keyIndex 2 nothing
                                // changes.
                                if (mode.charAt(0) - '0' == keyIndex) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                selectIndex(modes[0].charAt(0) - '0');
                            }
                        }
                        setText(view2.getEditableText());
                    }
                }
            }
        });
    }

    public void setFunctionKeysHidden(Context context, boolean functionKeysHidden) {
        // Writes the drawer flag and all keyboard states at once; apply() saves them
        // asynchronously.
        this.drawerOpen = !functionKeysHidden;
        SharedPreferences prefs = AppPreferences.defaultPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        writeState(context, editor);
        editor.apply();
    }


    /**
     * Stores the drawer flag under the current orientation's key, and all keyboard states joined
     * with ';' under keyboardState.
     */
    public void writeState(Context context, SharedPreferences.Editor editor) {
        if (context.getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE) {
            editor.putBoolean("landscapeKeyboard", drawerOpen);
        } else {
            editor.putBoolean("portraitKeyboard", drawerOpen);
        }
        // Copies the active keyboard's current state into the map first, so the saved string
        // includes changes made since the last switch.
        saveKeyboardState(keyIndex);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyboardStates.size(); i++) {
            KeyboardState state = keyboardStates.valueAt(i);
            if (i > 0) {
                sb.append(';');
            }
            sb.append(state.toString());
        }
        // An empty map writes nothing, which leaves any earlier stored keyboardState in place.
        if (sb.length() > 0) {
            editor.putString("keyboardState", sb.toString());
        }

    }

    /**
     * Reads what writeState stored. The feedback and appearance settings are applied only if a
     * keyboard view exists.
     */
    public void restoreState(Context context, SharedPreferences prefs) {
        if (keyboardView != null) {
            boolean vibrationFeedback = prefs.getBoolean("vibrationFeedback", true);
            boolean soundFeedback = prefs.getBoolean("soundFeedback", true);
            boolean darkKeyboard = prefs.getBoolean("darkKeyboard", false);
            boolean resizeKeyboard = prefs.getBoolean("resizeKeyboard", false);

            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.setHapticFeedbackEnabled(vibrationFeedback);
            keyboardView.setSoundEffectsEnabled(soundFeedback);
            keyboardView.setDarkKeyboard(darkKeyboard);
            keyboardView.setResizeKeyboard(resizeKeyboard);
        }

        String keyboardState = prefs.getString("keyboardState", null);
        if (keyboardState != null) {
            // Each ';'-separated part is parsed by KeyboardState and stored under its own key
            // code, replacing any entry with the same code.
            String[] stateData = keyboardState.split(";");
            for (int i = 0; i < stateData.length; i++) {
                KeyboardState state = new KeyboardState(stateData[i]);
                keyboardStates.put(state.keyCode, state);
            }
        } else {
            // When no keyboardState was saved, the hideFunctionKeys flag seeds a state for the
            // first keyboard in keyCodes.
            boolean hideFunctionKeys = prefs.getBoolean("hideFunctionKeys", false);
            if (hideFunctionKeys) {
                KeyboardState state = new KeyboardState(keyCodes[0] + ":1:0");
                keyboardStates.put(state.keyCode, state);
            }
        }
        // Without a keyboard, the loaded entries stay in the map for a later restoreKeyboardState
        // call, such as the one in selectIndex.
        if (keyboard != null) {
            restoreKeyboardState(keyIndex);
        }

        if (context.getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE) {
            // The drawer defaults to open when no flag was stored for this orientation.
            drawerOpen = prefs.getBoolean("landscapeKeyboard", true);
        } else {
            drawerOpen = prefs.getBoolean("portraitKeyboard", true);
        }
        updateDrawer();
    }

    public void updateDrawer() {
        if (drawer != null) {
            if (drawerOpen) {
                drawer.open(true);
            } else {
                drawer.close();
            }
        }
    }

    @Override
    public void selectIndex(int index) {
        // keyIndex still names the outgoing keyboard here, so its state must be saved before
        // super.selectIndex changes the index.
        saveKeyboardState(keyIndex);
        super.selectIndex(index);
        if (switchView != null) {
            switchView.setSelected(index);
        }
        // The incoming keyboard's saved state is applied only after the switch; then the drawer is
        // opened if it is closed.
        restoreKeyboardState(index);
        if (drawer != null && drawer.isClosed()) {
            drawer.open(true);
        }
    }

    /**
     * Creates the map entry on first use and copies only the states the keyboard reports having,
     * so a state it lacks keeps its earlier stored value.
     */
    protected void saveKeyboardState(int keyIndex) {
        if (keyboard != null && keyCodes != null) {
            KeyboardState state = keyboardStates.get(keyCodes[keyIndex]);
            if (state == null) {
                state = new KeyboardState(keyCodes[keyIndex]);
                keyboardStates.put(state.keyCode, state);
            }
            if (keyboard.hasPrimaryState()) {
                state.primaryState = keyboard.getPrimaryState();
            }
            if (keyboard.hasSecondaryState()) {
                state.secondaryState = keyboard.getSecondaryState();
            }
        }
    }

    /**
     * Does nothing for a keyboard without a saved entry; otherwise applies the stored states the
     * keyboard supports and redraws the view.
     */
    protected void restoreKeyboardState(int keyIndex) {
        if (keyboard != null && keyCodes != null) {
            KeyboardState state = keyboardStates.get(keyCodes[keyIndex]);
            if (state != null) {
                if (keyboard.hasPrimaryState()) {
                    keyboard.setPrimaryState(state.primaryState);
                }
                if (keyboard.hasSecondaryState()) {
                    keyboard.setSecondaryState(state.secondaryState);
                }
                keyboardView.refresh();
            }
        }
    }


    /** The drawer that holds the keyboard closes too; a touch on the field opens it again. */
    @Override
    protected void closeKeyboard() {
        super.closeKeyboard();
        if (drawer != null) {
            drawer.close();
        }
    }

    public void setDrawer(DrawerView drawer) {
        this.drawer = drawer;
    }

    public void setSwitchView(KeyboardSwitchView switchView) {
        this.switchView = switchView;
    }
}
