/*
 * Checks that the expression field evaluates to a number. Each check builds a new
 * ChildExecutorContext on the owner's math loader evaluator. When a name is typed, it binds
 * name[subscript] to null there, then asks MathService for a number. A null result puts an error
 * on the field and focuses it.
 */
package us.evveno.android.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import us.evveno.android.common.StringResources;
import us.evveno.display.ExpressionParser;
import us.evveno.context.ChildExecutorContext;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.function.VariableRef;
import us.evveno.fraction.MathService;
import us.evveno.settings.FormatSettings;

final class ConstantExpressionWatcher implements TextWatcher {
  final ConstantEditorFragment owner;

  private final EditText expressionField;
  /**
   * Parses with default FormatSettings, not the editor's stored settings.
   */
  private final MathService expressionParser;

  public ConstantExpressionWatcher(final ConstantEditorFragment fragment, final EditText editView) {
    this.owner = fragment;
    this.expressionField = editView;
    expressionParser = new MathService(new FormatSettings());
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    validate(s);
  }

  public boolean validate() {
    return validate(expressionField.getText());
  }

  protected boolean validate(final Editable s) {
    String input = s.toString();
    // A new context object is made on every call, so a binding added below is made on that object
    // only.
    CalcContext calcContext = new ChildExecutorContext(owner.mathView.getMathLoader().getEvaluator());
    String name = owner.nameEdit.getText().toString();
    if (name.length() > 0) {
      String subscriptInput = owner.subscriptEdit.getText().toString();
      // An empty subscript gives a plain name; otherwise the subscript text is parsed, so name g
      // with subscript 0 binds g[0].
      Expr subscript = subscriptInput.length() == 0 ? null :
          expressionParser.evaluateInput(subscriptInput, new ExpressionParser());
      calcContext.bind(new VariableRef(name, subscript), null);
    }
    // Any non-null number counts as valid, whatever its value.
    boolean isValid = expressionParser.evaluateNumber(input, calcContext) != null;
    if (!isValid) {
      expressionField.setError(owner.getActivity()
          .getString(StringResources.not_a_constant_expression_text));
      expressionField.requestFocus();
    } else if (expressionField.getError() != null) {
      expressionField.setError(null);
    }
    return isValid;
  }

}
