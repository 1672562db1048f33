package us.evveno.android.lib;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import us.evveno.android.KeyboardController;
import us.evveno.android.common.StringResources;
import us.evveno.android.common.ViewIds;
import us.evveno.android.math.ExpressionBuilder;
import us.evveno.android.math.MathItemList;
import us.evveno.android.math.MathView;
import us.evveno.android.util.Environment;
import us.evveno.android.view.DrawerView;
import us.evveno.settings.FormatSettings;

/**
 * Base of the library editors. Arguments "group" and "id" pick the entry (id -1 is a new one).
 * The editor's layout may hold a MathView (id mathView) showing a preview of the entry, rendered
 * with the loader of createLoader. Rows are loaded, saved and deleted through queryHandler; a
 * save first looks for an entry with the same name (token 1), see LibraryQueryHandler.
 */
public abstract class BaseEditorFragment extends Fragment {

	/**
	 * Set when the fragment has no view (no container): setup and state handling are skipped.
	 */
	protected boolean inactive;
	/**
	 * The editor shares the screen with the list ("dualPane" argument).
	 */
	protected boolean dualPane;
	/**
	 * The entry exists in the library (id >= 0).
	 */
	protected boolean existing;
	protected boolean initialized;
	protected int group;
	protected long itemId = -1;
	/**
	 * The items the preview shows.
	 */
	protected MathItemList itemList;
	/**
	 * The body editor's items (function and expression editors); the same list as itemList.
	 */
	protected MathItemList mathItems;
	protected ExpressionSyncListener syncListener;
	/**
	 * Test inputs of a function, shared between the function editor and its test screen.
	 */
	protected ContentValues testValues;
	/**
	 * Text of the expression field last taken into the items.
	 */
	protected String currentText = "";
	/**
	 * Text last sent to the preview.
	 */
	protected String lastText = "";
	protected MathView mathView;
	protected KeyboardController mathEditor;
	protected DrawerView drawerView;
	protected EditText inputField;
	protected LibraryQueryHandler queryHandler;
	private ContentValues keptValues;

	/**
	 * Group 0 is a constant, 1 a function, 2 an expression.
	 */
	public static BaseEditorFragment newInstance(int group, long id) {
		BaseEditorFragment fragment;
		switch (group) {
		case 0:
			fragment = new ConstantEditorFragment();
			break;
		case 1:
			fragment = new LibraryFunctionFragment();
			break;
		default:
			fragment = new LibraryExpressionFragment();
			break;
		}
		Bundle args = new Bundle();
		args.putInt("group", group);
		args.putLong("id", id);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Makes field an input of the activity: the soft keyboard shows when it takes focus.
	 */
	public static void attachField(final Activity activity, EditText field) {
		field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			group = args.getInt("group", group);
			setItemId(args.getLong("id", -1));
			dualPane = args.getBoolean("dualPane", false);
		}

		View view = getView();
		inactive = view == null;
		if (inactive) {
			return;
		}

		Activity activity = getActivity();
		queryHandler = new LibraryQueryHandler(this, activity);
		mathView = (MathView) view.findViewById(ViewIds.mathView);
		drawerView = (DrawerView) view.findViewById(ViewIds.drawerView);
		if (mathView != null) {
			Environment.initDictionary(activity.getResources());
			mathView.setDictionary(Environment.dictionary);
			FormatSettings settings = createEditorSettings(activity);
			mathView.setMathLoader(createLoader(settings));
			mathView.setMathViewListener(createCursorCallback());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!inactive && getView() != null) {
			outState.putParcelable("values", buildValues());
			outState.putString("currentText", currentText);
		}
	}

	/**
	 * Fills the fields from saved state (or from the view that was destroyed), else from the
	 * library row when the entry exists.
	 */
	protected void restoreState(Bundle savedInstanceState) {
		ContentValues values = keptValues;
		keptValues = null;
		if (savedInstanceState != null && savedInstanceState.containsKey("values")) {
			values = savedInstanceState.getParcelable("values");
		}
		if (values != null) {
			restoreValues(values);
			String text = savedInstanceState != null ? savedInstanceState.getString("currentText") : null;
			if (text != null) {
				setExpression(text);
			}
		} else if (existing && getProjection() != null) {
			queryHandler.startQuery(0, null, getItemUri(), getProjection(), null, null, null);
		}
		if (syncListener != null) {
			syncListener.setSyncEnabled(true);
		}
		refreshView();
	}

	/**
	 * Keeps the fields while the view is gone (the fragment sits on the back stack).
	 */
	@Override
	public void onDestroyView() {
		if (!inactive && getView() != null) {
			keptValues = buildValues();
		}
		super.onDestroyView();
	}

	public int getGroup() {
		return group;
	}

	public long getEntryId() {
		return itemId;
	}

	protected void setItemId(long id) {
		itemId = id;
		existing = id >= 0;
		if (getArguments() != null) {
			getArguments().putLong("id", id);
		}
	}

	protected Uri getItemUri() {
		return ContentUris.withAppendedId(getContentUri(), itemId);
	}

	protected void setFieldText(EditText field, String text) {
		if (field != null) {
			field.setText(text == null ? "" : text);
		}
	}

	/**
	 * Adds filters after those the field has already.
	 */
	protected void applyFilters(EditText field, InputFilter[] filters) {
		InputFilter[] old = field.getFilters();
		InputFilter[] all = new InputFilter[old.length + filters.length];
		System.arraycopy(old, 0, all, 0, old.length);
		System.arraycopy(filters, 0, all, old.length, filters.length);
		field.setFilters(all);
	}

	protected void initEditFields(EditText... fields) {
		for (EditText field : fields) {
			if (field != null) {
				// The editor restores its fields itself (restoreState).
				field.setSaveEnabled(false);
				attachField(getActivity(), field);
			}
		}
	}

	/**
	 * The field the user types into first.
	 */
	protected void setInputFields(EditText field) {
		field.setSaveEnabled(false);
		attachField(getActivity(), field);
		inputField = field;
	}

	/**
	 * Renders list in view (either may be null).
	 */
	protected void refresh(MathItemList list, MathView view) {
		if (list != null && view != null) {
			view.loadDocument(list);
		}
	}

	/**
	 * Puts the selected item into the expression field and renders the items.
	 */
	protected void updateExpression() {
		if (syncListener != null && mathItems != null) {
			syncListener.replaceAt(Math.max(mathItems.getCursor(), 0), null);
		}
		refreshView();
	}

	protected void refreshView() {
		refresh(mathItems != null ? mathItems : itemList, mathView);
	}

	/**
	 * The listener of taps on the preview; by default the sync listener's selection handling.
	 */
	protected SelectionBase createCursorCallback() {
		return new SelectionBase(this);
	}

	protected void setExpression(String text) {
	}

	protected void onTitleChanged(String title) {
		if (!dualPane && title != null && title.length() > 0) {
			getActivity().setTitle(title);
		}
	}

	protected void onSaved(String name) {
	}

	/**
	 * Called by the query handler once a row is written.
	 */
	void onSaveComplete(String name) {
		onSaved(name);
		Activity activity = getActivity();
		if (activity != null) {
			Toast.makeText(activity, StringResources.saved_text, Toast.LENGTH_SHORT).show();
			if (!dualPane) {
				activity.finish();
			}
		}
	}

	/**
	 * Called by the query handler once the entry is deleted.
	 */
	void onDeleteComplete() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (dualPane) {
			setItemId(-1);
			clearFields();
			refreshView();
		} else {
			activity.finish();
		}
	}

	/**
	 * Writes values: an update of the entry when it exists, else a new row.
	 */
	void saveValues(ContentValues values) {
		if (existing) {
			queryHandler.startUpdate(0, values, getItemUri(), values, null, null);
		} else {
			queryHandler.startInsert(0, values, getContentUri(), values);
		}
	}

	protected abstract FormatSettings createEditorSettings(Context context);

	protected abstract ExpressionBuilder createLoader(FormatSettings formatSettings);

	protected abstract void clearFields();

	protected abstract ContentValues buildValues();

	protected abstract void restoreValues(ContentValues values);

	protected abstract void loadFromCursor(Cursor cursor);

	protected abstract String[] getProjection();

	protected abstract Uri getContentUri();

	/**
	 * An entry named as the one being saved exists (row id); token holds the values to save.
	 */
	protected void onNameConflict(long id, Object token) {
	}
}
