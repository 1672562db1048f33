package us.evveno.android.lib;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.ek;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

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

public abstract class BaseLibraryActivity extends android.support.v7.a.w {

    protected ek shareProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        // finish() does not return from onCreate, so initDictionary still runs for an unlicensed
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

        // Load and save stay hidden unless a subclass calls setupSaveMenu.
        menu.findItem(ViewIds.menuLoad).setVisible(false);
        menu.findItem(ViewIds.menuSave).setVisible(false);

        Defaults.menuHooks.addMenuItems(menu, this);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Does nothing until setupSaveMenu has set shareProvider.
     */
    protected void setupShareItem(final String libName, MenuItem item) {
        if (shareProvider != null) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Set the title
            intent.putExtra(Intent.EXTRA_TITLE, getTitle() + ".txt");
            // Set the subject
            intent.putExtra(Intent.EXTRA_SUBJECT, getTitle() + ".txt");
            shareProvider.a("share_history_library.xml");
            shareProvider.a(intent);

            // The library is exported at click time, so the shared text reflects the current data.
            // On a JSONException the intent keeps whatever text it had.
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        final String exportedText = LibraryExporter.exportText(BaseLibraryActivity.this);

                        intent.putExtra(Intent.EXTRA_TEXT, exportedText);
                    } catch (JSONException e) {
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
                    // Request code 123 must match the import case in onActivityResult.
                    startActivityForResult(i, 123);
                } catch (ActivityNotFoundException ex) {
                    new ToastMessage(BaseLibraryActivity.this,
                            "Not found", 1).show();
                }
                return true;
            }
        });

        MenuItem saveItem = menu.findItem(ViewIds.menuSave);
        saveItem.setVisible(true);

        // An existing provider on the item is reused; a new one is created and attached only when
        // none is set.
        shareProvider = (ek) android.support.v4.view.ao.b(saveItem);
        if (shareProvider == null) {
            shareProvider = new ek(this);
            android.support.v4.view.ao.a(saveItem, shareProvider);
        }

        setupShareItem("Library", saveItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (item.getItemId() == android.R.id.home) {
            android.support.v4.app.w fm = f();
            android.support.v4.app.o test = fm.a(ViewIds.details);
            // Up is consumed only when the details fragment is a FunctionEditorFragment and fm.c()
            // returns true; otherwise the normal handling follows.
            if (test instanceof FunctionEditorFragment && fm.c()) {
                return true;
            }
        }

        if (!Defaults.menuHooks.handleMenuItem(this, itemId)) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences settings = AppPreferences.defaultPrefs(this);
        DeviceRegistration.loadState(settings);
        applyPreferences(settings);
    }

    protected void applyPreferences(SharedPreferences settings) {
    }

    @Override
    protected void onPause() {
        // save the current state
        SharedPreferences settings = AppPreferences.defaultPrefs(this);
        // State is saved before super.onPause.
        savePreferences(settings);

        super.onPause();
    }

    protected void savePreferences(SharedPreferences settings) {
    }

    public void onErrorClick(final View view) {
        BaseEditorFragment detailsFragment = (BaseEditorFragment)f().a("details");
        if (detailsFragment != null) {
            // The error info goes through the shared navigation hooks so createDialog can read it
            // for dialog id 2. No dialog is shown when it is null.
            Defaults.navigationHooks.errorInfo = detailsFragment.editorView.getErrorInfo();

            if (Defaults.navigationHooks.errorInfo != null) {
                showDialog(2);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog res = Defaults.navigationHooks.createDialog(this, id);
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
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                LibraryImporter importer = new LibraryImporter(this, uri);
                // The dialog is indeterminate and not cancelable; the importer receives it so it
                // can close it.
                final ProgressDialog dialog = ProgressDialog.show(this, "", getString(StringResources.importing_text),
                        true, false);
                // The import runs off the UI thread and replaces library entries that already
                // exist.
                importer.setReplaceExisting(true);
                importer.setProgressDialog(dialog);
                (new Thread(importer)).start();
            }
            break;

        default:
            // Other request codes go to the hooks first and reach super only when the hooks do not
            // handle them.
            if (!Defaults.navigationHooks.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Defaults.defaultTracker.activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Defaults.defaultTracker.activityStop(this);
    }

    @Override
    public void onBackPressed() {
        android.support.v4.app.o test = f().a(ViewIds.details);
        if (test instanceof BaseEditorFragment) {
            BaseEditorFragment detailsFragment = (BaseEditorFragment)test;
            if (detailsFragment != null && detailsFragment.panel != null) {
                // Back closes an open editor panel first and is consumed; it leaves the activity
                // only when the panel is closed or absent.
                if (!detailsFragment.panel.isClosed()) {
                    detailsFragment.panel.close();
                    return;
                }
            }
        }
        super.onBackPressed();
    }
}
