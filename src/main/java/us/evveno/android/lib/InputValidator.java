/*
 * Validates a name-like field as the user types: it attaches itself to the EditText and, after
 * each change, sets or clears an error on it. The checks run in order: not empty, at most
 * maxLength characters, not in the reserved set, then every character a letter. When symbols are
 * allowed, a digit 0-9 or an underscore also passes. isValid applies the same length and character
 * rules to a plain string without touching any view or checking reserved names.
 */
package us.evveno.android.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

import us.evveno.android.common.StringResources;

public class InputValidator implements TextWatcher {

  /**
   * Holds only the lowercase letters x and y; matching is exact and case-sensitive, so "X" is not
   * reserved.
   */
  public static final Set<String> RESERVED_NAMES = new HashSet<String>();

  static {
    RESERVED_NAMES.add("x");
    RESERVED_NAMES.add("y");
  }
  private final EditText editText;
  private final int maxLength;
  private Set<String> reservedNames;
  private boolean allowSymbols = false;

  /**
   * This form keeps allowSymbols false, so only letters pass.
   */
  InputValidator(final EditText editView, final int maxLength, Set<String> reservedNames) {
    this.editText = editView;
    this.maxLength = maxLength;
    this.reservedNames = reservedNames;
    editView.addTextChangedListener(this);
  }

  /**
   * This form leaves reservedNames null, so no name counts as reserved.
   */
  InputValidator(final EditText editView, final int maxLength, boolean allowSymbols) {
    this.editText = editView;
    this.maxLength = maxLength;
    this.allowSymbols = allowSymbols;
    editView.addTextChangedListener(this);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    validate(s);
  }

  public boolean validate() {
    return validate(editText.getText());
  }

  protected boolean validate(final Editable s) {
    // Each failing branch sets one error message, requests focus and returns false; only a name
    // that passes every check clears the error.
    boolean isValid = false;
    if (s.length() == 0) {
      editText.setError(editText.getContext().getString(StringResources.name_is_required_text));
      editText.requestFocus();
    } else if (s.length() > maxLength) {
      editText.setError(editText.getContext().getString(StringResources.name_is_too_long_text));
      editText.requestFocus();
    } else {
      if (reservedNames != null) {
        String name = s.toString();
        if (reservedNames.contains(name)) {
          editText.setError(editText.getContext().getString(
              StringResources.invalid_value_text));
          editText.requestFocus();
          return isValid;
        }
      }
      // check letters
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        // Character.isLetter accepts letters from any script, so Greek letters pass; "a1" fails
        // unless allowSymbols is true, and "a-b" fails either way.
        if (!Character.isLetter(c)) {
          if (allowSymbols && (c >= '0' && c <= '9' || (c == '_'))) {
            continue;
          }
          editText
              .setError(editText.getContext().getString(StringResources.invalid_character_text));
          editText.requestFocus();
          return isValid;
        }
      }
      if (editText.getError() != null) {
        editText.setError(null);
      }
      isValid = true;
    }
    return isValid;
  }

  public static boolean isValid(String s, int maxLength, boolean allowSymbols) {
    boolean isValid = false;
    // A null string is rejected here instead of throwing.
    if (s == null || s.length() == 0 || s.length() > maxLength) {
      return isValid;
    }
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (!Character.isLetter(c)) {
        if (allowSymbols && (c >= '0' && c <= '9' || (c == '_'))) {
          continue;
        }
        return isValid;
      }
    }
    isValid = true;
    return isValid;
  }

}
