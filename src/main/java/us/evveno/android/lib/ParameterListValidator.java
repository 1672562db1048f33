/*
 * Validates and normalises a comma-separated parameter list in an EditText as the user types. Each
 * non-empty piece is parsed. A plain symbol is appended to a rebuilt list. A binary node has the
 * text of its two sides checked the same way. Anything else, or a repeated symbol, sets an error
 * and stops the check. When every piece passes and the rebuilt list differs from the text, the
 * field is rewritten with it. The static isValidList and checkParameter give a silent check that
 * accepts only plain, distinct symbols.
 */
package us.evveno.android.lib;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

import us.evveno.display.ExpressionParser;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.BinaryProperties;
import us.evveno.android.common.StringResources;

public class ParameterListValidator implements TextWatcher {

  private final EditText editText;

  /**
   * Registers itself on the field, so every edit runs validate.
   */
  ParameterListValidator(final EditText editView) {
    this.editText = editView;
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
    boolean isValid = false;
    // Empty text counts as valid and only clears any error.
    if (s.length() > 0) {
      String paramString = s.toString();
      StringBuilder params = new StringBuilder();
      String[] paramStrings = paramString.split(",");
      ExpressionParser expressionParser = new ExpressionParser();
      HashSet<String> symbols = new HashSet<String>();
      for (String p : paramStrings) {
        // Empty pieces from doubled commas are dropped, so "a,,b" checks only a and b.
        if (p.length() == 0) {
          continue;
        }
        if (!validateParameter(expressionParser, p, params, symbols)) {
          // On the first bad piece the error set by validateParameter stays and the text is not
          // rewritten.
          return isValid;
        }
      }
      String newParams = params.toString();
      if (!newParams.equals(paramString)) {
        // Rewrites the field with the normalised list, e.g. "a,,b" becomes "a,b"; the replace
        // fires afterTextChanged again, but the text now equals the rebuilt list, so that second
        // pass changes nothing.
        s.replace(0, s.length(), params);
      }
    }
    if (editText.getError() != null) {
      editText.setError(null);
    }
    isValid = true;
    return isValid;
  }

  protected boolean validateParameter(final ExpressionParser parser, final String p,
                                      final StringBuilder params, final Set<String> symbols) {
    boolean flag = false;
    try {
      Expr expr = parser.parse(p);
      // The left side is checked first, and the right side only if the left passes, each by
      // reparsing its text.
      if (expr instanceof BinaryProperties) {
        BinaryProperties binary = (BinaryProperties) expr;
        Expr formula = binary.getFormula();
        Expr right = binary.getRight();
        flag = validateParameter(parser, formula.toString(), params, symbols);
        if (flag) {
          flag = validateParameter(parser, right.toString(), params, symbols);
        }
      } else if (expr instanceof SymbolRef) {
        String param = expr.toString();
        // A repeated symbol sets the duplicate error and leaves flag false.
        if (symbols.contains(param)) {
          editText.setError(editText.getContext().getString(
            StringResources.duplicate_parameter_text, p));
        } else {
          if (params.length() > 0) {
            params.append(",");
          }
          params.append(param);
          symbols.add(param);
          flag = true;
        }
      } else {
        editText.setError(editText.getContext().getString(
            StringResources.invalid_parameter_text, p));
      }
    } catch (EvalException e) {
      e.printStackTrace();
      editText.setError(editText.getContext().getString(
          StringResources.invalid_parameter_text, p));
    }
    return flag;
  }

  public static boolean isValidList(String s) {
    boolean isValid = false;
    // Null or empty input counts as a valid list.
    if (!TextUtils.isEmpty(s)) {
      String[] paramStrings = s.split(",");
      ExpressionParser expressionParser = new ExpressionParser();
      HashSet<String> symbols = new HashSet<String>();
      for (String p : paramStrings) {
        if (p.length() == 0) {
          continue;
        }
        if (!checkParameter(expressionParser, p, symbols)) {
          return isValid;
        }
      }
    }
    isValid = true;
    return isValid;
  }

  public static boolean checkParameter(final ExpressionParser parser, final String p,
                                       final Set<String> symbols) {
    boolean flag = false;
    try {
      Expr expr = parser.parse(p);
      // Unlike validateParameter, binary nodes are not split here, so they make the list invalid;
      // no error is shown and nothing is rewritten.
      if (expr instanceof SymbolRef) {
        String param = expr.toString();
        if (!symbols.contains(param)) {
          symbols.add(param);
          flag = true;
        }
      }
    } catch (EvalException e) {
      e.printStackTrace();
    }
    return flag;
  }

}
