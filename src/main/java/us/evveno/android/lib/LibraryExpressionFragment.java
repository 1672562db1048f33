/*
 * Edits a saved library expression, or saves one passed in from history. When the layout has an
 * expression field, the text is editable and kept in sync with a rendered item list. Without that
 * field the drawer is hidden, and an existing entry opened outside edit mode is read-only with its
 * menu actions disabled. Text is loaded as JSON when it begins with "{", otherwise as plain lines,
 * and is saved back in the same form. Saving goes through SaveExpressionClickListener, and a name
 * clash offers to overwrite the other entry.
 */
package us.evveno.android.lib;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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

import org.json.JSONException;

import us.evveno.android.common.R;
import us.evveno.android.edit.EditWatcher;
import us.evveno.android.edit.SuperscriptFilter;
import us.evveno.android.math.MathItemList;
import us.evveno.android.math.ExpressionBuilder;
import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.DeviceRegistration;
import us.evveno.android.util.ScreenUtils;
import us.evveno.android.view.DrawerView;
import us.evveno.mathml.OutputOptions;
import us.evveno.settings.FormatSettings;

public class LibraryExpressionFragment extends BaseEditorFragment {

	/**
	 * The name field is package visible so SaveExpressionClickListener can read it and its
	 * validator.
	 */
	EditText nameField;
	private EditText descriptionField;
	private EditText expressionField;
	InputValidator nameValidator;
	private FormatSettings formatSettings;
	/**
	 * Entry type; null or "e" turns unit display on.
	 */
	private String type;
	/**
	 * Text as it was last loaded; its first character decides whether saving writes JSON or plain
	 * lines.
	 */
	private String expression;
	/**
	 * True when the text came from history in the arguments; the stored entry's expression is then
	 * never loaded over it.
	 */
	private boolean editing;

    private EditWatcher editor;

	/**
	 * The same column list serves the content query and the name-clash query in
	 * SaveExpressionClickListener.
	 */
	static final String[] PROJECTION = new String[] {
		"_id",
		"name",
		"expression",
		"description",
		"type"
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return container == null ? null : inflater.inflate(R.layout.library_expression, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (inactive) {
			return;
		}

		if (!dualPane) {
			getActivity().setTitle(R.string.expression_text);
		}

		View v = getView();
		setHasOptionsMenu(true);

		nameField = (EditText) v.findViewById(R.id.libName);
		descriptionField = (EditText) v.findViewById(R.id.libDescription);
		expressionField = (EditText) v.findViewById(R.id.libExpression);

		// The layout may lack an expression field; then only the name and description are edited
		// and the drawer is hidden.
		if (expressionField != null) {
			initEditFields(nameField, descriptionField, expressionField);
		} else {
			drawerView = (DrawerView) getView().findViewById(R.id.drawerView);
			if (drawerView != null) {
			    drawerView.setVisibility(View.GONE);
			}
		}
		nameField.requestFocus();

		// Names are capped at 20 characters by both the input filter and the validator.
		applyFilters(nameField, new InputFilter[] {new NameInputFilter(true), new InputFilter.LengthFilter(20)});
		nameValidator = new InputValidator(nameField, 20, true);

		mathItems = new MathItemList("");

		if (expressionField != null) {
			syncListener = new ExpressionSyncListener(this, mathItems, expressionField);
			syncListener.setSyncEnabled(false);
	        InputFilter[] filters = new InputFilter[] {
	                new InputFilter.LengthFilter(DeviceRegistration.getRefreshDelay()),
	                new SuperscriptFilter(),
	        };
	        editor = new EditWatcher(expressionField, filters);
	        editor.setController(syncListener);
	        if (mathEditor != null) {
	            mathEditor.setFilter(editor);
	        }
		}

		Bundle args = getArguments();

		type = args.getString("type");
		expression = args.getString("history");
		// An expression handed over from history switches to editing mode: it is loaded now and
		// the title changes to the save action.
		if (expression != null) {
			loadExpression(expression);
			getActivity().setTitle(R.string.save_to_library_menu);
			editing = true;
		}

		// This runs after loading, so field enabling reflects editing mode. The name argument is
		// applied only on a fresh start, so it does not replace a name restored after recreation.
		restoreState(savedInstanceState);
		if (savedInstanceState == null) {
			String name = args.getString("name");
			if (name != null) {
				nameField.setText(name);
			}
		}
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);

		// The read-only case is no expression field, an existing entry, and not editing.
		// invalidateOptionsMenu rebuilds the menu so its items match.
		if (expressionField == null && existing && !editing) {
			nameField.setEnabled(false);
			descriptionField.setEnabled(false);
		} else {
    		nameField.setEnabled(true);
    		descriptionField.setEnabled(true);
		}
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.setGroupVisible(R.id.menuActions, true);

		MenuItem menuItem = menu.add(R.id.menuActions, 0, 0, R.string.save_button);
		menuItem.setOnMenuItemClickListener(new SaveExpressionClickListener(this));
		// In editing mode only Save is shown, with an icon and text. Otherwise both Save and
		// Delete appear, and both are disabled in the read-only case.
		if (editing) {
			menuItem.setIcon(R.drawable.ic_save);
			ScreenUtils.tintIcon(getActivity(), menuItem);
			menuItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		} else {
		    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    		MenuItem deleteMenuItem = menu.add(R.id.menuActions, 0, 0, R.string.delete_button);
    		deleteMenuItem.setOnMenuItemClickListener(new DeleteClickListener(this));
            deleteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    		if (expressionField == null && existing && !editing) {
                menuItem.setEnabled(false);
                deleteMenuItem.setEnabled(false);
    		}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected void setExpression(String text) {
		// Without an expression field there is nothing to show, so currentText also stays as it
		// was.
		if (expressionField != null) {
			currentText = text;
			setFieldText(expressionField, text);
		}
	}

	@Override
	protected FormatSettings createEditorSettings(Context context) {
		formatSettings = AppPreferences.loadSettings(context, 0);
		formatSettings.setStrict(false);
		formatSettings.setWrapLines(true);
		// For example, type "e" or no type shows units, and any other type hides them.
		boolean unit = type == null || "e".equals(type);
		formatSettings.setShowUnits(unit);
		formatSettings.setParseOptions(new OutputOptions(false, false, true, false));
		return formatSettings;
	}

	@Override
	protected ExpressionBuilder createLoader(FormatSettings formatSettings) {
		return ExpressionBuilder.create(formatSettings);
	}

	@Override
	protected void clearFields() {
		nameField.getText().clear();
		descriptionField.getText().clear();
		nameField.setError(null);
		descriptionField.setError(null);
		if (expressionField != null) {
			expressionField.getText().clear();
			expressionField.setError(null);
		}
		if (syncListener != null) {
			syncListener.reset(false);
		}
		nameField.requestFocus();
	}

	@Override
	protected ContentValues buildValues() {
		ContentValues values = new ContentValues();

        // Before the view exists the returned values stay empty.
        if (nameField != null) {
            values.put("name", nameField.getText().toString());
            values.put("description", descriptionField.getText().toString());
            // With an expression field the edited items are stored, as JSON when the text was
            // loaded as JSON, else as lines. Without one the text as loaded is stored.
            String text = expression;
            if (expressionField != null) {
                try {
                    text = expression != null && expression.startsWith("{")
                            ? mathItems.saveJson() : mathItems.getText();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            values.put("expression", text);
            values.put("type", type);
        }

        return values;
	}

    @Override
	protected void restoreValues(ContentValues values) {
		// Type and expression are taken from the values first; loadExpression decides between JSON
		// and plain text from the text itself.
		type = values.getAsString("type");
		expression = values.getAsString("expression");
        loadExpression(expression);

        setFieldText(nameField, values.getAsString("name"));
        setFieldText(descriptionField, values.getAsString("description"));
        nameField.setError(null);
        descriptionField.setError(null);
        if (expressionField != null) {
            expressionField.setError(null);
        }

        nameField.requestFocus();
	}

    @Override
	protected void loadFromCursor(Cursor c) {
    	String name = c.getString(c.getColumnIndexOrThrow("name"));
    	String description = c.getString(c.getColumnIndexOrThrow("description"));
    	setFieldText(nameField, name);
    	setFieldText(descriptionField, description);

    	// When editing history text, the stored entry supplies only the name and description, so
    	// the new expression is kept. Otherwise the stored type also resets unit display before
    	// its expression loads.
    	if (!editing) {
    		type = c.getString(c.getColumnIndexOrThrow("type"));
    		if (formatSettings != null) {
    			boolean unit = type == null || "e".equals(type);
    			formatSettings.setShowUnits(unit);
    		}

    		expression = c.getString(c.getColumnIndexOrThrow("expression"));
    		loadExpression(expression);
    	}
    	nameField.requestFocus();
	}

    /**
     * Text starting with "{" is read as JSON, and anything else, null included, is read as plain
     * text. The cursor then returns to the first item. On a JSON error the exception is only
     * printed and updateExpression is skipped.
     */
    protected void loadExpression(String text) {
        try {
            if (text != null && text.startsWith("{")) {
                mathItems.loadJson(text);
            } else {
                mathItems.setText(text);
            }
            mathItems.setCursor(0);
            updateExpression();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}

	@Override
	protected Uri getContentUri() {
		return ExpressionsContract.getExpressionsUri();
	}

	@Override
    protected void refreshView() {
		super.refreshView();
    }

    /**
     * Asks before overwriting the entry that already uses the name. For an existing entry, this
     * one takes over the clashing row's id and the update writes the values there. For a new entry
     * the clashing row is deleted instead. The values built at save time travel as the token of
     * each request.
     */
    @Override
    protected void onNameConflict(final long id, final Object token) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.save_library_expression_text);
        builder.setMessage(R.string.name_is_already_used_overwrite_text);
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if (existing) {
                    setItemId(id);
                    Uri contentUri = getItemUri();
                    queryHandler.startUpdate(0, token, contentUri, (ContentValues) token, null, null);
            	} else {
                    Uri uri = ContentUris.withAppendedId(getContentUri(), id);
                    queryHandler.startDelete(1, token, uri, null, null);
            	}
            }
        });
        builder.setNegativeButton(R.string.cancel_button, null);
        builder.show();
    }
}
