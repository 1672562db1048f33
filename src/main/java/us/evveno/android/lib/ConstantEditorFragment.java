/*
 * Runs the editor screen for one user constant. It inflates the form and wires watchers, filters
 * and validators onto the name, subscript, expression and description fields. It also supplies the
 * base editor with the constant-specific pieces: settings, loader, projection, content URI, and
 * copying values into and out of the fields. Typing in the name, subscript or expression field
 * rebuilds a preview equation through ConstantSyncWatcher, which reads this fragment's
 * package-visible fields directly. Save and Delete are menu actions; SaveMenuListener validates
 * through nameValidator and expressionWatcher before running a duplicate-name query. The field
 * references are only set in onActivityCreated, so the other callbacks depend on it having run
 * first.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import us.evveno.android.common.LayoutResources;
import us.evveno.android.common.StringResources;
import us.evveno.android.common.ViewIds;
import us.evveno.android.math.ExpressionBuilder;
import us.evveno.android.math.MathItemList;
import us.evveno.android.util.AppPreferences;
import us.evveno.mathml.OutputOptions;
import us.evveno.settings.FormatSettings;

/**
 * Fragment that allows the user to edit user constant.
 *
 */
public class ConstantEditorFragment extends BaseEditorFragment {

  /**
   * loadFromCursor reads these columns by name and throws if one is missing from the projection.
   */
  static final String[] COLUMNS = new String[]{"_id", "name", "subscript", "expression", "description"};
  /**
   * Built in onActivityCreated, but its constructor does not attach it to expressionEdit, so the
   * expression is checked when SaveMenuListener calls validate(), not while typing.
   */
  ConstantExpressionWatcher expressionWatcher;
  EditText nameEdit;
  /**
   * Limits names to five characters and rejects the reserved names; it attaches itself to
   * nameEdit, so it also runs on every edit.
   */
  InputValidator nameValidator;
  EditText subscriptEdit;
  EditText expressionEdit;
  ImageView expandButton;
  View expandedPanel;
  boolean expanded;
  private EditText descriptionEdit;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // With no parent container there is nothing to attach to, so no view is created; attachToRoot
    // is false because the framework adds the returned view itself.
    return (container == null) ? null : inflater.inflate(LayoutResources.library_constant, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // When inactive is set, the views and listeners below stay uninitialised, which is why
    // buildValues checks nameEdit.
    if (inactive) {
      return;
    }

    // set the title of the activity
    if (!dualPane) {
      getActivity().setTitle(StringResources.constant_text);
    }

    final View view = getView();

    // let us know about our option menu
    setHasOptionsMenu(true);

    nameEdit = (EditText) view.findViewById(ViewIds.libName);
    subscriptEdit = (EditText) view.findViewById(ViewIds.libSubscript);
    expressionEdit = (EditText) view.findViewById(ViewIds.libExpression);
    descriptionEdit = (EditText) view.findViewById(ViewIds.libDescription);

    initEditFields(nameEdit, subscriptEdit, descriptionEdit, expressionEdit);

    // Each of the three fields that make up the equation gets its own watcher instance, and each
    // one rebuilds the preview from all three fields, so which field fired does not matter; the
    // description is not part of the preview and gets none.
    nameEdit.addTextChangedListener(new ConstantSyncWatcher(this));
    subscriptEdit.addTextChangedListener(new ConstantSyncWatcher(this));
    expressionEdit.addTextChangedListener(new ConstantSyncWatcher(this));
    applyFilters(nameEdit, new InputFilter[]{new NameInputFilter()});
    applyFilters(subscriptEdit, new InputFilter[]{new SubscriptInputFilter()});
    applyFilters(expressionEdit, new InputFilter[]{new ExpressionInputFilter()});

    // Max length 5; this constructor leaves symbols disallowed, so names must be letters only.
    nameValidator = new InputValidator(nameEdit, 5, InputValidator.RESERVED_NAMES);
    expressionWatcher = new ConstantExpressionWatcher(this, expressionEdit);

    expandedPanel = view.findViewById(ViewIds.libExpanded);
    expandButton = (ImageView) view.findViewById(ViewIds.libExpand);
    expandButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Each tap flips the flag, shows or hides the panel and swaps the button's drawable state;
        // passing false replaces the state instead of merging it, so the empty array removes
        // state_expanded.
        expanded = !expanded;
        expandedPanel.setVisibility(expanded ? View.VISIBLE : View.GONE);
        expandButton.setImageState(
            expanded ? new int[]{android.R.attr.state_expanded} : new int[0], false);
      }
    });

    // Created before restoreState because ConstantSyncWatcher does nothing while itemList is null,
    // so any text restored into the fields would otherwise not reach the preview.
    itemList = new MathItemList("");
    restoreState(savedInstanceState);
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    // Save and Delete share the action group, item id 0 and order 0, so only their listeners tell
    // them apart; both always show in the action bar.
    menu.setGroupVisible(ViewIds.menuActions, true);
    MenuItem saveItem = menu.add(ViewIds.menuActions, 0, 0, StringResources.save_button);
    MenuItem deleteItem = menu.add(ViewIds.menuActions, 0, 0, StringResources.delete_button);
    saveItem.setOnMenuItemClickListener(new SaveMenuListener(this));
    deleteItem.setOnMenuItemClickListener(new DeleteClickListener(this));
    saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  protected void onSaved(String s) {

  }

  @Override
  protected FormatSettings createEditorSettings(Context context) {
    // Starts from the stored preferences, then turns off units and strict mode for the constant
    // preview; the parse options are fixed here rather than taken from preferences.
    FormatSettings formatSettings = AppPreferences.loadSettings(context, 0);
    formatSettings.setShowUnits(false);
    formatSettings.setStrict(false);
    formatSettings.setParseOptions(new OutputOptions(false, false, true, false));
    return formatSettings;
  }

  @Override
  protected ExpressionBuilder createLoader(FormatSettings evaluator) {
    return new ConstantMathLoader(evaluator);
  }

  @Override
  protected void clearFields() {
    // Only the three fields that can carry errors are reset; descriptionEdit is never given one.
    nameEdit.getText().clear();
    subscriptEdit.getText().clear();
    expressionEdit.getText().clear();
    descriptionEdit.getText().clear();

    nameEdit.setError(null);
    subscriptEdit.setError(null);
    expressionEdit.setError(null);
  }

  @Override
  protected ContentValues buildValues() {
    ContentValues values = new ContentValues();
    // Keys are the COLUMNS names except _id, which is never put here.
    if (nameEdit != null) {
      values.put("name", nameEdit.getText().toString());
      values.put("subscript", subscriptEdit.getText().toString());
      values.put("expression", expressionEdit.getText().toString());
      values.put("description", descriptionEdit.getText().toString());
    }
    return values;
  }

  @Override
  protected void restoreValues(ContentValues values) {
    // Setting the text fires nameValidator, which may flag an empty name, so the errors are
    // cleared only after all four fields are set; keys missing from values reach setFieldText as
    // null.
    setFieldText(nameEdit, values.getAsString("name"));
    setFieldText(subscriptEdit, values.getAsString("subscript"));
    setFieldText(expressionEdit, values.getAsString("expression"));
    setFieldText(descriptionEdit, values.getAsString("description"));

    nameEdit.setError(null);
    subscriptEdit.setError(null);
    expressionEdit.setError(null);
  }

  @Override
  protected void loadFromCursor(Cursor cursor) {
    // Reads the cursor's current row, so the caller must already have moved it to a valid
    // position.
    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
    String subscript = cursor.getString(cursor.getColumnIndexOrThrow("subscript"));
    String expression = cursor.getString(cursor.getColumnIndexOrThrow("expression"));
    String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));

    setFieldText(nameEdit, name);
    setFieldText(subscriptEdit, subscript);
    setFieldText(expressionEdit, expression);
    setFieldText(descriptionEdit, description);
  }

  @Override
  protected String[] getProjection() {
    // Returns the shared static array that SaveMenuListener's duplicate query also uses, so
    // callers must not change it.
    return COLUMNS;
  }

  @Override
  protected Uri getContentUri() {
    return ConstantsContract.getConstantsUri();
  }

  @Override
  protected void refreshView() {
    super.refreshView();
  }

  @Override
  protected void onNameConflict(long id, Object data) {
    // id and data are not used; the message goes on the name field, which also takes focus.
    nameEdit.setError(getActivity().getString(StringResources.name_is_not_unique_text));
    nameEdit.requestFocus();
  }

}
