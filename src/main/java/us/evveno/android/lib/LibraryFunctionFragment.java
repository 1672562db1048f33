/*
 * Edits a user-defined function: its name, comma-separated parameters, description and a
 * multi-line body rendered by FunctionMathLoader. Edits to the name or parameters re-render
 * through FunctionTextWatcher. The menu offers save, delete and a test run that opens
 * FunctionEditorFragment with the current definition. The selected line and the test values
 * survive recreation through the saved-instance bundle. An initial name and body can come from the
 * arguments, and a body taken from them is not replaced when the stored entry loads from the
 * cursor.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import us.evveno.android.common.R;
import us.evveno.android.edit.EditWatcher;
import us.evveno.android.edit.SuperscriptFilter;
import us.evveno.android.math.ExpressionBuilder;
import us.evveno.android.math.MathItemList;
import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.DeviceRegistration;
import us.evveno.settings.FormatSettings;

public class LibraryFunctionFragment extends BaseEditorFragment {

	/**
	 * These fields are package visible because the watcher, loader and click listeners read them.
	 */
	EditText nameField;
	private EditText descriptionField;
	EditText paramsField;
	EditText expressionField;
	/**
	 * Set at the end of setup, so the arguments are applied at most once per instance.
	 */
	private boolean initialized;
	InputValidator nameValidator;
	ParameterListValidator paramsValidator;
	ImageView expandButton;
	View expandedPanel;
	/**
	 * Whether the extra panel is shown; expandButton toggles it.
	 */
	boolean expanded;
	/**
	 * True when the body came from the arguments; loadFromCursor then leaves the body alone.
	 */
	private boolean expressionRestored;

	private EditWatcher editor;

	static final String[] PROJECTION = new String[] {
		"_id",
		"name",
		"params",
		"expression",
		"description"
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return container == null ? null : inflater.inflate(R.layout.library_function, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (inactive) {
			return;
		}

		if (!dualPane) {
			getActivity().setTitle(R.string.function_text);
		}

		View v = getView();
		setHasOptionsMenu(true);

		nameField = (EditText) v.findViewById(R.id.libName);
		paramsField = (EditText) v.findViewById(R.id.libParameters);
		expressionField = (EditText) v.findViewById(R.id.libExpression);
		descriptionField = (EditText) v.findViewById(R.id.libDescription);
		initEditFields(nameField, paramsField, descriptionField, expressionField);
		nameField.requestFocus();

		// Each field gets its own watcher, so a change to either one redraws the header line.
		nameField.addTextChangedListener(new FunctionTextWatcher(this));
		paramsField.addTextChangedListener(new FunctionTextWatcher(this));

		applyFilters(nameField, new InputFilter[] {new NameInputFilter()});
		applyFilters(paramsField, new InputFilter[] {new ParamsInputFilter()});
		// Names are limited to 10 characters and checked against the reserved list.
		nameValidator = new InputValidator(nameField, 10, InputValidator.RESERVED_NAMES);
		paramsValidator = new ParameterListValidator(paramsField);

        expandedPanel = v.findViewById(R.id.libExpanded);
        expandButton = (ImageView) v.findViewById(R.id.libExpand);
        // Flips the extra panel's visibility and sets the button's expanded drawable state to
        // match.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                expandedPanel.setVisibility(expanded ? View.VISIBLE : View.GONE);
                expandButton.setImageState(
                        expanded ? new int[] {android.R.attr.state_expanded} : new int[] {},
                        false);
            }
        });

		mathItems = new MathItemList("");

		syncListener = new ExpressionSyncListener(this, mathItems, expressionField);
		syncListener.setSyncEnabled(false);
        // Unlike the expression editor, the body also goes through ExpressionInputFilter.
        InputFilter[] filters = new InputFilter[] {
                new InputFilter.LengthFilter(DeviceRegistration.getRefreshDelay()),
                new ExpressionInputFilter(),
                new SuperscriptFilter(),
        };
        editor = new EditWatcher(expressionField, filters);
        editor.setController(syncListener);
        if (mathEditor != null) {
            mathEditor.setFilter(editor);
        }

		restoreState(savedInstanceState);
		if (!initialized && savedInstanceState == null) {
			Bundle args = getArguments();
			String name = args.getString("name");
			if (name != null) {
				nameField.setText(name);
			}
			String text = args.getString("expression");
			if (text != null) {
				loadExpression(text);
				expressionRestored = true;
			}
		}
		initialized = true;
	}

	@Override
	protected SelectionBase createCursorCallback() {
		return new SelectionBase(this) {
			@Override
            public void selectRange(String text, int start, int end) {
                if (!expressionField.hasFocus()) {
                    expressionField.requestFocus();
                }
                // Only the low 12 bits carry the text position
                int selStart = Math.min(start & 0x0000FFF, expressionField.length());
                int selEnd = Math.min(end & 0x0000FFF, expressionField.length());
                // Both ends are clamped to the field length; for example, a masked start of 50 in
                // a 30-character field selects from 30.
                Selection.setSelection(expressionField.getEditableText(), selStart, selEnd);
                // The end is scrolled to last, so it is the point that stays visible in a long
                // selection.
                expressionField.bringPointIntoView(selStart);
                expressionField.bringPointIntoView(selEnd);
            }
		};
	}

	@Override
    public void onResume() {
        super.onResume();
		// Reattaches the edit watcher, when one was created, to the expression field.
		if (editor != null) {
			editor.attachTo(expressionField);
		}
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.setGroupVisible(R.id.menuActions, true);

		// All three actions are always shown; unlike the expression editor, there is no read-only
		// mode.
		MenuItem saveMenuItem = menu.add(R.id.menuActions, 0, 0, R.string.save_button);
		MenuItem deleteMenuItem = menu.add(R.id.menuActions, 0, 0, R.string.delete_button);
		MenuItem testMenuItem = menu.add(R.id.menuActions, 0, 0, R.string.test_button);

		saveMenuItem.setOnMenuItemClickListener(new SaveFunctionClickListener(this));
		deleteMenuItem.setOnMenuItemClickListener(new DeleteClickListener(this));
		testMenuItem.setOnMenuItemClickListener(new TestFunctionClickListener(this));

        saveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        deleteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        testMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected void setExpression(String text) {
		currentText = text;
		setFieldText(expressionField, text);
	}

	@Override
	protected FormatSettings createEditorSettings(Context context) {
		FormatSettings settings = AppPreferences.loadSettings(context, 0);
		settings.setShowUnits(false);
		settings.setWrapLines(true);
		settings.setOffset(1);
		return settings;
	}

	@Override
	protected ExpressionBuilder createLoader(FormatSettings formatSettings) {
		// Ties rendering to this fragment, so the first line shows the current name and
		// parameters.
		return new FunctionMathLoader(this, formatSettings);
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An inactive fragment saves only what the base class saves.
        if (inactive) {
        	return;
        }
        if (mathItems != null) {
            // The cursor line is saved so restoreState can put it back, and the test values go
            // along so a later test run starts from them.
            outState.putInt("selected", mathItems.getCursor());
        }
        if (testValues != null) {
        	outState.putParcelable("testValues", testValues);
        }
    }

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);

		if (savedInstanceState != null) {
            if (mathItems != null) {
                // A missing key reads as 0, the first line.
                int selection = savedInstanceState.getInt("selected");
                mathItems.setCursor(selection);
            }
            // Null when none were saved; TestFunctionClickListener then creates new ones.
            testValues = savedInstanceState.getParcelable("testValues");
        }
	}

	@Override
	protected void clearFields() {
		nameField.getText().clear();
		paramsField.getText().clear();
		expressionField.getText().clear();
		descriptionField.getText().clear();
		nameField.setError(null);
		paramsField.setError(null);
		expressionField.setError(null);
		if (syncListener != null) {
			syncListener.reset(false);
		}
	}

	@Override
	protected ContentValues buildValues() {
		ContentValues values = new ContentValues();

        if (nameField != null) {
            values.put("name", nameField.getText().toString());
            values.put("params", paramsField.getText().toString());
            // The body is stored as the list's plain text, never as JSON.
            values.put("expression", mathItems.getText());
            values.put("description", descriptionField.getText().toString());
        }

        return values;
	}

	@Override
	protected void restoreValues(ContentValues values) {
		loadExpression(values.getAsString("expression"));
        setFieldText(nameField, values.getAsString("name"));
        setFieldText(paramsField, values.getAsString("params"));
        setFieldText(descriptionField, values.getAsString("description"));

        nameField.setError(null);
        paramsField.setError(null);
        expressionField.setError(null);
	}

	@Override
	protected void loadFromCursor(Cursor c) {
    	String name = c.getString(c.getColumnIndexOrThrow("name"));
    	String params = c.getString(c.getColumnIndexOrThrow("params"));
    	String expression = c.getString(c.getColumnIndexOrThrow("expression"));
    	String description = c.getString(c.getColumnIndexOrThrow("description"));

    	setFieldText(nameField, name);
    	setFieldText(paramsField, params);
    	setFieldText(descriptionField, description);

    	// A body loaded from the arguments wins over the stored one.
    	if (!expressionRestored) {
    		loadExpression(expression);
    	}
	}

    /**
     * Unlike the expression editor, the body is always treated as plain text and handed to the
     * sync listener to load.
     */
    protected void loadExpression(String text) {
    	syncListener.loadText(text);
    }

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}

	@Override
	protected Uri getContentUri() {
		return FunctionsContract.getFunctionsUri();
	}

	@Override
	protected void refreshView() {
		super.refreshView();
	}

    @Override
    protected void onNameConflict(long id, Object token) {
        nameField.setError(getActivity().getString(R.string.name_is_not_unique_text));
        nameField.requestFocus();
    }
}
