/*
 * Shows one group of library entries as a list: 0 for constants, 1 for functions, 2 for
 * expressions. The list is loaded through a CursorLoader from that group's content URI, filtered
 * to status 0 or 1 plus any "where" argument. The arguments also carry an action: "open" returns
 * the tapped expression's text to the caller as the result, while "save" and plain browsing open
 * the details activity for the tapped row. onCreateView reads the arguments and builds the header
 * and footer views. onActivityCreated then picks the row layout and binder, attaches the adapter
 * and starts the loader, whose results onLoadFinished swaps in. In dual-pane mode, an editor
 * fragment in the details container follows the checked row.
 */
package us.evveno.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import us.evveno.android.common.LayoutResources;
import us.evveno.android.common.StringResources;
import us.evveno.android.common.ViewIds;
import us.evveno.android.util.DeviceRegistration;

public class LibraryListFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    static final String TAG = "LibraryListFragment";

    /**
     * The three projections ask for the columns the adapter binds (formula, description, type,
     * status). Expressions also fetch expression, which open mode returns as the result.
     */
    public static final String[] CONSTANT_PROJECTION = {
        "_id",
        "formula",
        "description",
        "type",
        "status"
    };
    public static final String[] FUNCTION_PROJECTION = {
        "_id",
        "formula",
        "description",
        "type",
        "status"
    };
    public static final String[] EXPRESSION_PROJECTION = {
        "_id",
        "formula",
        "description",
        "type",
        "status",
        "expression",
    };

    private ListView listView;
	private SimpleCursorAdapter adapter;
	/**
	 * Which group this list shows; it also selects the URI, the projection and the empty-row text.
	 */
	private int group;

	/**
	 * List position of the checked row, headers included; it is saved under "curChoice" across
	 * recreation.
	 */
	private int checkedPosition = 0;
	private View emptyView;
    private String selection;
    private String[] selectionArgs;
	private boolean dualPane;
    private String action;
	/**
	 * Set from the action argument in onCreateView; both stay false when the argument is absent.
	 */
	boolean openMode;
	boolean saveMode;
    /**
     * True when the offline warning header was added, so the first data row sits one position
     * later.
     */
    private boolean showOfflineWarning;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The selection always limits rows to status 0 or 1, and a "where" argument is ANDed on. A
		// type filter, for example, gives "status in (0, 1) AND TYPE=?" with whereArgs holding the
		// type.
		selection = "status in (0, 1)";
		if (args != null) {
			group = args.getInt("group", 0);
			if (args.containsKey("where")) {
				selection += " AND " + args.getString("where");
			}
            selectionArgs = args.getStringArray("whereArgs");
            action = args.getString("action");
		}

		View view = inflater.inflate(
				LayoutResources.library_list_fragment, container, false);
		listView = (ListView) view.findViewById(android.R.id.list);
        // The assignment inside the condition records the decision: the warning appears only for
        // groups 0 and 1 while the device is not checked in.
        if (showOfflineWarning = (!DeviceRegistration.isCheckedIn() && group < 2)) {
            View offline = inflater.inflate(
                    LayoutResources.offline_warn, listView, false);
            listView.addHeaderView(offline, null, false);
        }
        View v = inflater.inflate(LayoutResources.library_footer, listView, false);
        // The footer is added as not selectable, so taps on it reach no click handler.
        listView.addFooterView(v, null, false);
        openMode = "open".equals(action);
		saveMode = "save".equals(action);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Activity activity = getActivity();

		if (saveMode) {
			activity.setTitle(StringResources.save_to_library_menu);
		} else if (openMode) {
			activity.setTitle(StringResources.load_from_library_menu);
		}
		View details = activity.findViewById(ViewIds.details);
		if (details != null && details.getVisibility() == View.VISIBLE) {
			dualPane = !openMode && !saveMode && false;
			if (!dualPane) {
				// The details pane is hidden whenever this list does not run in dual-pane mode.
				details.setVisibility(View.GONE);
			}
		}

		int layout;
		LibraryViewBinder binder = new LibraryViewBinder(this);
		if (dualPane) {
			layout = LayoutResources.library_list_item_2_single_choice;
		} else {
			layout = LayoutResources.library_list_item_2;
			// Constants and functions browsed with no action get rows with an on/off switch.
			// Expressions in open mode get rows with an edit button. All other cases keep the
			// plain two-line row and the base binder.
			if ((group == 0 || group == 1) && action == null) {
				layout = LayoutResources.library_list_item_2_switch;
				binder = new SwitchViewBinder(this);
			} else if (group == 2 && openMode) {
				layout = LayoutResources.library_list_item_2_edit;
				binder = new EditViewBinder(this);
			}
		}

        // The empty row reuses the plain item layout, with its text chosen by group and mode and
        // its second line hidden.
        emptyView = getActivity().getLayoutInflater().inflate(
				LayoutResources.library_list_item_2, listView, false);
		TextView t1 = (TextView) emptyView.findViewById(android.R.id.text1);
		switch (group) {
		case 0:
			t1.setText(StringResources.add_constant_text);
			break;
		case 1:
			t1.setText(StringResources.add_function_text);
			break;
		case 2:
			if (saveMode) {
				t1.setText(StringResources.add_expression_text);
			} else {
				t1.setText(StringResources.empty_text);
			}
			break;
		}
		View t2 = emptyView.findViewById(android.R.id.text2);
		if (t2 != null) {
			t2.setVisibility(View.GONE);
		}

        // The empty row starts as a header. It is selectable except for expressions outside save
        // mode, where tapping it does nothing.
        listView.addHeaderView(emptyView, null, group != 2 || saveMode);
		// Cursor columns bind in order to text1, text2, the icon and the action view, each passing
		// through the binder first.
		String[] from = new String[] {
				"formula",
				"description",
				"type",
				"status" };
		int[] to = new int[] { android.R.id.text1, android.R.id.text2,
                               android.R.id.icon, ViewIds.action };
		adapter = new SimpleCursorAdapter(
				activity, layout, null, from, to, 0);
		adapter.setViewBinder(binder);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		if (savedInstanceState != null) {
			checkedPosition = savedInstanceState.getInt("curChoice", 0);
        } else if (showOfflineWarning) {
            // With the offline warning at position 0, the first selectable position is 1.
            checkedPosition = 1;
        }

		if (dualPane) {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setItemChecked(checkedPosition, true);

			if (isAdded()) {
				BaseEditorFragment editor = getDetailsFragment();
				if (editor == null || editor.getGroup() != group) {
				    // An editor that is missing or shows another group is replaced by one for id
				    // -1.
				    showDetails(-1);
                }
			}
		} else {
			BaseEditorFragment editor = getDetailsFragment();
			if (editor != null) {
				// Outside dual-pane mode, any editor left in the details container is removed.
				getFragmentManager().beginTransaction().remove(editor).commit();
			}
		}

		// The group is passed as the loader id; onCreateLoader reads the group field rather than
		// this id.
		getLoaderManager().initLoader(group, null, this);
		// Created here so SwitchViewBinder can issue status updates through it.
		queryHandler = new LibraryQueryHandler(this, activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", checkedPosition);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		handleItemSelected(position, id);
	}

	/**
	 * Re-applies the checked position when the page becomes current; it only acts in dual-pane
	 * mode with a list present.
	 */
	void refreshChecked() {
		if (dualPane && listView != null) {
			handleItemSelected(checkedPosition, listView.getItemIdAtPosition(checkedPosition));
		}
	}

	/**
	 * Records the position, then acts by mode. Open mode returns a result and finishes. Dual pane
	 * checks the row and points the editor at id. Otherwise it opens the details activity.
	 */
	void handleItemSelected(int position, long id) {
		checkedPosition = position;

		if (openMode) {
			Activity activity = getActivity();
			// Any id but -1 returns the row's expression under "history"; -1 cancels the pick.
			if (id != -1) {
				Intent intent = new Intent();
				Cursor cursor = adapter.getCursor();
				// The adapter's cursor is left on the last bound row; move it to the clicked one.
				cursor.moveToPosition(position - listView.getHeaderViewsCount());
				intent.putExtra("history", cursor.getString(cursor.getColumnIndex("expression")));
				activity.setResult(Activity.RESULT_OK, intent);
			} else {
				activity.setResult(Activity.RESULT_CANCELED);
			}
			activity.finish();
		} else if (dualPane) {
			// A negative position clears the current check instead of checking a row.
			if (position < 0) {
                listView.setItemChecked(listView.getCheckedItemPosition(), false);
            } else {
                listView.setItemChecked(position, true);
            }

			BaseEditorFragment details = getDetailsFragment();
			if (details == null || details.getGroup() != group) {
				showDetails(id);
            } else if (details.getEntryId() != id) {
                // For a function editor, the back stack is popped first.
                if (details instanceof FunctionEditorFragment) {
                    getFragmentManager().popBackStackImmediate();
                    // The details fragment is looked up again after popping the back stack, so setDetailsId acts
                    // on the current instance.
                    details = getDetailsFragment();
                }
                setDetailsId(id, details);
			}
		} else {
			openDetails(id);
			// With an action set, this activity finishes once details have been started.
			if (action != null) {
				getActivity().finish();
			}
		}
	}

	/**
	 * Starts the details activity with all of this list's arguments plus group and id; the
	 * explicit puts overwrite any same-named arguments.
	 */
	protected void openDetails(long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), LibraryDetailsActivity.class);
		intent.putExtras(getArguments());
		intent.putExtra("group", group);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	protected BaseEditorFragment getDetailsFragment() {
		FragmentManager fm = getFragmentManager();
		return (BaseEditorFragment) fm.findFragmentById(ViewIds.details);
	}

	/**
	 * Reuses the editor in place: its own arguments get the new group and id, and
	 * onActivityCreated is rerun so it reloads from them.
	 */
	protected void setDetailsId(long id, BaseEditorFragment editor) {
		Bundle args = editor.getArguments();
		args.putInt("group", group);
		args.putLong("id", id);
		editor.onActivityCreated(null);
	}

	/**
	 * Any fragment tagged "test" is popped off the back stack before the new editor replaces the
	 * details container under tag "details". The editor gets this list's arguments plus the
	 * dualPane flag.
	 */
	protected void showDetails(long id) {
	    Log.d(TAG, "Create details: " + group + ":" + id);

		FragmentManager fm = getFragmentManager();
		BaseEditorFragment details = BaseEditorFragment.newInstance(group, id);

		Bundle args = details.getArguments();
		args.putAll(getArguments());
		args.putBoolean("dualPane", dualPane);

		FragmentTransaction ft = fm.beginTransaction();
		FunctionEditorFragment other = (FunctionEditorFragment) fm.findFragmentByTag("test");
		if (other != null) {
			fm.popBackStackImmediate();
		}
		ft.replace(ViewIds.details, details, "details");
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the adapter makes onLoadFinished and onLoaderReset return early once the view
		// is gone.
		if (adapter != null) {
			adapter = null;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	    Loader<Cursor> loader = null;
	    // Groups other than 0, 1 and 2 yield a null loader.
	    switch (group) {
        case 0:
            loader = new CursorLoader(
                    getActivity(), getContentUri(), CONSTANT_PROJECTION, selection, selectionArgs, null);
            break;
        case 1:
            loader = new CursorLoader(
                    getActivity(), getContentUri(), FUNCTION_PROJECTION, selection, selectionArgs, null);
            break;
        case 2:
            loader = new CursorLoader(
                    getActivity(), getContentUri(), EXPRESSION_PROJECTION, selection, selectionArgs, null);
            break;
        }
		return loader;
	}

    protected Uri getContentUri() {
        Uri uri = null;
        switch (group) {
        case 0:
            uri = ConstantsContract.getConstantsUri();
            break;
        case 1:
            uri = FunctionsContract.getFunctionsUri();
            break;
        case 2:
            uri = ExpressionsContract.getExpressionsUri();
            break;
        }
        return uri;
    }

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.i(TAG, "onLoadFinished:" + group);
        if (adapter == null) {
            return;
        }

		adapter.swapCursor(data);

		// The empty row is a header only while the cursor has no rows. It is removed once data
		// arrives, and added back when the list empties if the headers are then just the offline
		// warning (count 1) or none (count 0).
		if (!adapter.isEmpty()) {
			listView.removeHeaderView(emptyView);
		} else if (listView.getHeaderViewsCount() == (showOfflineWarning ? 1 : 0)) {
			listView.addHeaderView(emptyView);
		}

		if (dualPane) {
			BaseEditorFragment details = getDetailsFragment();
			if (details != null && group == details.getGroup()) { // Fragment exists
				// Clamps the checked position to the last list position after rows disappear.
				if (checkedPosition >= listView.getCount()) {
					checkedPosition = listView.getCount() - 1;
				}
				long detailsId = details.getEntryId();
				long listId = listView.getItemIdAtPosition(checkedPosition);
				// A negative editor id falls into three cases: the editor is pointed at the
				// checked row if that row holds an entry; with no data, the last header (the empty
				// row) is checked; otherwise nothing is checked.
				if (detailsId < 0) {
					if (listId >= 0) {
						setDetailsId(listId, details);
						listView.setItemChecked(checkedPosition, true);
					} else if (adapter.isEmpty()) {
						checkedPosition = listView.getHeaderViewsCount() - 1;
						listView.setItemChecked(checkedPosition, true);
					} else {
					    checkedPosition = 0;
	                    listView.setItemChecked(listView.getCheckedItemPosition(), false);
					}
				} else if (detailsId != listId) {
					// Searches adapter indices for the editor's id. A hit at index i is list
					// position i plus the header count; for example, index 2 with the offline
					// warning gives position 3.
					int s = adapter.getCount();
					int i = 0;
					while (i < s) {
						if (adapter.getItemId(i) == detailsId) {
							break;
						}
						i++;
					}
					if (i < s) {
						checkedPosition = i + listView.getHeaderViewsCount();
						listView.setItemChecked(checkedPosition, true);
					}
				} else {
				    listView.setItemChecked(checkedPosition, true);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter == null) {
			return;
		}
		// Releasing the cursor keeps the adapter from using one the loader is about to close.
		adapter.swapCursor(null);
	}

	/**
	 * Created in onActivityCreated; SwitchViewBinder uses it for status updates.
	 */
	LibraryQueryHandler queryHandler;
}
