/*
 * Shared base for the library screens. It checks the license on creation and builds the options
 * menu with load and save hidden. Menu items, dialogs and activity results it does not handle
 * itself go to the hooks in Defaults. Subclasses opt in to import and export through
 * setupSaveMenu: load opens a file picker whose result, request code 123, is imported on a
 * background thread, and save becomes a share action that exports the library as text when tapped.
 * Preferences are read on resume and written on pause through overridable hooks, the tracker is
 * attached from onStart to onStop, and Back first closes an open editor drawer.
 */
package us.evveno.android.lib;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ShareActionProvider;

import org.json.JSONException;

import us.evveno.android.common.OptionIds;
import us.evveno.android.common.StringResources;
import us.evveno.android.common.ViewIds;
import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.Defaults;
import us.evveno.android.util.DeviceRegistration;
import us.evveno.android.util.Environment;
import us.evveno.android.util.ShareContentProvider;
import us.evveno.android.util.ToastMessage;

public abstract class BaseLibraryActivity extends android.app.Activity {

    /**
     * Share action of the save item; setupSaveMenu sets it, and setupShareItem does nothing while
     * it is null.
     */
    protected ShareActionProvider shareProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        // No return follows finish(), so the dictionary is still initialised on an unlicensed
        // start.
        if (!Environment.isLicensed) {
        	Environment.startMainActivity(this);
        	finish();
        }

        Environment.initDictionary(getResources());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(OptionIds.options_library, menu);

        // Load and save stay hidden unless a subclass calls setupSaveMenu after this method.
        menu.findItem(ViewIds.menuLoad).setVisible(false);
        menu.findItem(ViewIds.menuSave).setVisible(false);

        Defaults.menuHooks.onCreateMenu(menu, this);
        return super.onCreateOptionsMenu(menu);
    }

    protected void setupShareItem(final String libName, MenuItem item) {
        if (shareProvider != null) {
            // The intent is built once and handed to the provider, and its text is filled in only
            // on click, so each share carries the library as exported at that moment.
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Set the title
            intent.putExtra(Intent.EXTRA_TITLE, getTitle() + ".txt");
            // Set the subject
            intent.putExtra(Intent.EXTRA_SUBJECT, getTitle() + ".txt");
            shareProvider.setShareHistoryFileName("share_history_library.xml");
            shareProvider.setShareIntent(intent);

            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        final String exportedText = LibraryExporter.exportText(BaseLibraryActivity.this);

                        intent.putExtra(Intent.EXTRA_TEXT, exportedText);
                    } catch (JSONException e) {
                        // On a JSON failure the error is logged and the intent keeps whatever text
                        // it held before, none on the first click.
                        Log.e("LibraryActivity", e.toString(), e);
                    }

                    return true;
                }
            });

            ShareContentProvider.register(libName, new LibraryTextExporter(this));
        }
    }

    protected void setupSaveMenu(Menu menu) {
        final MenuItem loadItem = menu.findItem(ViewIds.menuLoad);
        loadItem.setVisible(true);
        loadItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent request = new Intent(Intent.ACTION_GET_CONTENT);
                request.addCategory(Intent.CATEGORY_OPENABLE);
                request.setType("text/plain");
                try {
                    Intent i = Intent.createChooser(request, getString(StringResources.import_library_menu));
                    // Request code 123 is matched in onActivityResult, which starts the import.
                    startActivityForResult(i, 123);
                } catch (ActivityNotFoundException ex) {
                    // If no activity can handle the chooser, a toast is shown.
                    new ToastMessage(BaseLibraryActivity.this,
                            "Not found", 1).post();
                }
                return true;
            }
        });

        MenuItem saveItem = menu.findItem(ViewIds.menuSave);
        saveItem.setVisible(true);

        // Reuses a provider already attached to the item or creates and attaches one, so
        // shareProvider is non-null when setupShareItem runs.
        shareProvider = (ShareActionProvider) saveItem.getActionProvider();
        if (shareProvider == null) {
            shareProvider = new ShareActionProvider(this);
            saveItem.setActionProvider(shareProvider);
        }

        setupShareItem("Library", saveItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (item.getItemId() == android.R.id.home) {
            android.app.FragmentManager fm = getFragmentManager();
            android.app.Fragment test = fm.findFragmentById(ViewIds.details);
            // Up is consumed only when the details fragment is a FunctionEditorFragment and fm.popBackStackImmediate()
            // returns true; otherwise the normal handling follows.
            if (test instanceof FunctionEditorFragment && fm.popBackStackImmediate()) {
                return true;
            }
        }

        // Items the hooks do not consume go to the platform default.
        if (!Defaults.menuHooks.handleMenuItem(this, itemId)) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences settings = AppPreferences.defaultPrefs(this);
        // Registration state is loaded from the same preferences before subclasses apply theirs.
        DeviceRegistration.loadState(settings);
        applyPreferences(settings);
    }

    /**
     * Empty hook for subclasses, run on every resume with the default preferences.
     */
    protected void applyPreferences(SharedPreferences settings) {
    }

    @Override
    protected void onPause() {
        // save the current state
        SharedPreferences settings = AppPreferences.defaultPrefs(this);
        // Subclasses write their state here on every pause, before the platform pause runs.
        savePreferences(settings);

        super.onPause();
    }

    protected void savePreferences(SharedPreferences settings) {
    }

    public void onErrorClick(final View view) {
        // The cast expects the fragment tagged "details" to be a BaseEditorFragment. Its error
        // info is stored on the shared navigation hooks, and dialog 2 is shown only when there is
        // one.
        BaseEditorFragment detailsFragment = (BaseEditorFragment)getFragmentManager().findFragmentByTag("details");
        if (detailsFragment != null) {
            Defaults.navigationHooks.error = detailsFragment.mathView.getErrorInfo();

            if (Defaults.navigationHooks.error != null) {
                showDialog(2);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog res = Defaults.navigationHooks.createDialog(this, id);
        // Ids the hooks do not build fall back to the platform.
        if (res == null) {
            return super.onCreateDialog(id);
        }
        return res;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        Defaults.navigationHooks.prepareDialog(id, dialog, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

        // library file picked for import
        case 123:
            // Runs LibraryImporter on a new thread with replaceExisting set. The importer is
            // handed the indeterminate, non-cancelable progress dialog shown here.
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                LibraryImporter importer = new LibraryImporter(this, uri);
                final ProgressDialog dialog = ProgressDialog.show(this, "", getString(StringResources.importing_text),
                        true, false);
                importer.setReplaceExisting(true);
                importer.setProgressDialog(dialog);
                (new Thread(importer)).start();
            }
            break;

        default:
            // Other request codes go to the hooks first and reach the platform only if the hooks
            // do not handle them.
            if (!Defaults.navigationHooks.onActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with the detach in onStop.
        Defaults.defaultTracker.onAttach(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Defaults.defaultTracker.onDetach(this);
    }

    @Override
    public void onBackPressed() {
        android.app.Fragment test = getFragmentManager().findFragmentById(ViewIds.details);
        // Back first closes an open drawer of the editor fragment and is consumed; otherwise
        // normal back handling runs.
        if (test instanceof BaseEditorFragment) {
            BaseEditorFragment detailsFragment = (BaseEditorFragment)test;
            if (detailsFragment != null && detailsFragment.drawerView != null) {
                if (!detailsFragment.drawerView.isClosed()) {
                    detailsFragment.drawerView.close();
                    return;
                }
            }
        }
        super.onBackPressed();
    }
}
