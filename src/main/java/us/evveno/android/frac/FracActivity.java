/*
 * Runs the fraction calculator screen, built around one MathItemList that onCreate creates and
 * wires to the expression field, the MathEditWatcher presenter and the MathView. applyPreferences
 * feeds FormatSettings into the presenter and the view, then restoreWorkspace reloads that list
 * from a JSON file for each workspace and redraws it. savePreferences writes the list back and
 * records the zoom and last activity. The options menu adds load and save entries: the library, a
 * plain-text file picked through the system chooser and read in onActivityResult, and text or
 * image shares served through ShareContentProvider. The history list is only ever refilled in
 * place, so every holder of it sees the current content.
 */
package us.evveno.android.frac;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ShareActionProvider;
import android.widget.Toast;
import android.widget.Toolbar;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;

import us.evveno.android.ads.core.AdLifecycle;
import us.evveno.android.ads.core.AdManager;
import us.evveno.android.edit.EditWatcher;
import us.evveno.android.edit.SuperscriptFilter;
import us.evveno.android.frac.base.LayoutRes;
import us.evveno.android.frac.base.StringIds;
import us.evveno.android.frac.base.ViewIds;
import us.evveno.android.frac.drawer.BitmapExporter;
import us.evveno.android.lib.LibraryMenuActions;
import us.evveno.android.math.MathEditWatcher;
import us.evveno.android.math.MathItemList;
import us.evveno.android.math.MathLoader;
import us.evveno.android.math.MathView;
import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.Defaults;
import us.evveno.android.util.DeviceRegistration;
import us.evveno.android.util.Environment;
import us.evveno.android.util.ErrorReport;
import us.evveno.android.util.ScreenUtils;
import us.evveno.android.util.ShareContentProvider;
import us.evveno.android.util.TextAttachment;
import us.evveno.android.util.ToastMessage;
import us.evveno.settings.FormatSettings;

public class FracActivity extends FracBaseActivity {

    /**
     * Applies the input filters to the expression field and passes edits on to the controller
     * given through setController.
     */
    private EditWatcher inputWatcher;
    private MathView mathView;
    private EditText expressionField;
    /**
     * Package-private and created once in onCreate; the presenter, the library save listener and
     * the text attachment all hold this same instance.
     */
    MathItemList history;
    private MathEditWatcher mathPresenter;
    private AdLifecycle adBanner;
    private ShareActionProvider shareImageProvider;
    private ShareActionProvider shareTextProvider;
    /**
     * Set only after saveHistory has written and flushed the file; savePreferences reads it to
     * decide whether the old "fracExpr" preference can be dropped.
     */
    private boolean historySaved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ScreenUtils.isTablet(this) && Boolean.FALSE) {
            setContentView(LayoutRes.frac_drawer);
            setupDrawer();
        }
        else {
            setContentView(LayoutRes.frac);
        }
        toolbar = (Toolbar) findViewById(ViewIds.app_toolbar);
        toolbar.setTitle(StringIds.fraction_name);
        setActionBar(toolbar);
        if (ScreenUtils.isTablet(this) && Boolean.FALSE) {
            setupDrawer();
        }
        else {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mathView = (MathView)findViewById(ViewIds.mathView);
        mathView.setProgressBar((ProgressBar)findViewById(ViewIds.progressView));
        mathView.setErrorView(findViewById(ViewIds.buttonError));
        mathView.setDictionary(Environment.dictionary);
        expressionField = (EditText) findViewById(ViewIds.exprText);
        // The length cap comes from DeviceRegistration.getRefreshDelay(), and the superscript
        // filter runs after it in array order.
        InputFilter[] filters = new InputFilter[] {
                new InputFilter.LengthFilter(DeviceRegistration.getRefreshDelay()),
                new SuperscriptFilter() };
        inputWatcher = new EditWatcher(expressionField, filters);
        setupKeyboard(expressionField);
        setupDeleteButton();
        history = new MathItemList();
        // The presenter is linked from both sides: field edits reach it through inputWatcher, and
        // view events reach it through setMathViewListener.
        mathPresenter = new MathEditWatcher(history, expressionField, mathView);
        inputWatcher.setController(mathPresenter);
        mathView.setMathViewListener(mathPresenter);

        // adBanner may be null, and every later use checks for that.
        adBanner = AdManager.initDefaultBanner(findViewById(ViewIds.calcLayout));
    }

    @Override
    protected void applyPreferences(SharedPreferences prefs) {
        // The banner's onCreate and onResume run each time preferences are applied, before the
        // base class applies its own settings.
        if (adBanner != null) {
            Environment.attemptCount = 1;
            adBanner.onCreate();
            adBanner.onResume();
        }

        super.applyPreferences(prefs);

        // Settings are read fresh on each call: the offset becomes the presenter's limit, and the
        // strict flag turns on visual editing in both the presenter and the view.
        FormatSettings settings = AppPreferences.loadSettings(this, 0);
        mathPresenter.setLimit(settings.getOffset());
        mathPresenter.setLimitEnabled(true);
        mathPresenter.setVisualEditing(settings.getStrict());
        // The loader's context reads the function library that the session loads.
        Environment.startSession(this);
        // A new MathLoader built from the current settings replaces the view's loader on every
        // call.
        MathLoader loader = new MathLoader(settings);
        mathView.setMathLoader(loader);
        mathView.setKeepScreenOn(keepScreenOn);
        mathView.setZoomScale(settings.getScale());
        mathView.setVisualEditing(settings.getStrict());
        // The inherited workspace field picks which history file is reloaded.
        restoreWorkspace(workspace);
    }

    /**
     * Reloads the list for the given workspace and shows its cursor item, but leaves the workspace
     * field unchanged; onWorkspaceChanged sets that field afterward.
     */
    protected void restoreWorkspace(int workspace) {
        loadHistory(history, workspace);

        // The view is cleared before showing the current item, so nothing from the previous
        // list stays on screen.
        mathView.clearDocument();
        // Redraws the item at the cursor, which loadHistory has already clamped into the list's
        // range.
        mathPresenter.replaceAt(history.getCursor(), null);
        expressionField.requestFocus();
        inputWatcher.attachTo(expressionField);
        // The keyboard controller, when present, gets the field's new text and uses inputWatcher
        // as its filter.
        if (keyboardController != null) {
            keyboardController.setText(expressionField.getText());
            keyboardController.setFilter(inputWatcher);
        }
        mathPresenter.refresh();
    }

    /**
     * Only the first line of the file goes to loadJson, so the whole list must be stored as a
     * single line.
     */
    protected void loadHistory(MathItemList history, int workspace) {
        FileInputStream in = null;
        boolean loaded = false;
        try {
            // For example, workspace 3 reads "history3", while workspaces 0 and 1 both read
            // "history".
            String name = workspace > 1 ? "history" + workspace : "history";
            in = openFileInput(name);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = reader.readLine();
            history.loadJson(line);
            // Set only after loadJson returns without throwing.
            loaded = true;
        }
        catch (FileNotFoundException x) {
            // no saved history yet, the default expression is used below
        }
        catch (Exception x) {
            // Any other failure counts as loaded, so no default entry is added on top of whatever
            // loadJson left.
            Log.d("FracActivity", x.getMessage(), x);
            loaded = true;
        }
        finally {
            // Closing in finally covers the success path and both catch paths; the reader wraps
            // this stream, so closing the stream is enough.
            closeQuietly(in);
        }
        // Defaults apply only when no file exists, to a list that starts over from one line.
        // Workspace 1 or lower takes the old "fracExpr" preference, else "1/2+1 2/3". Other
        // workspaces get a "//workspace N" line.
        if (!loaded) {
            // Clearing first removes anything partly loaded before the single default line is
            // added.
            history.setText("");
            if (workspace <= 1) {
                SharedPreferences prefs = AppPreferences.defaultPrefs(this);
                String lastExpr = prefs.getString("fracExpr", "1/2+1 2/3");
                history.appendParsed(lastExpr, false);
            }
            else {
                history.appendParsed("//workspace " + workspace, false);
            }
        }
        // For example, an empty saved list gets one blank entry, and a 3-item list with cursor 5
        // or -1 gets cursor 2.
        if (history.size() == 0) {
            history.appendParsed("", false);
        }
        else if (history.getCursor() < 0 || history.getCursor() >= history.size()) {
            history.setCursor(history.size() - 1);
        }
    }

    @Override
    protected void savePreferences(SharedPreferences preferences) {
        super.savePreferences(preferences);

        SharedPreferences.Editor editor = preferences.edit();
        if (history != null) {
            // The history is written before the editor commits, so historySaved already reflects
            // this save.
            saveHistory(history, workspace);

            // The old key is removed only after a successful save, so a failed write keeps it as
            // loadHistory's fallback.
            if (historySaved && preferences.contains("fracExpr")) {
                editor.remove("fracExpr");
            }
        }
        // The zoom, the last-activity tag and any key removal all go out in one apply call.
        editor.putFloat("calcZoom", mathView.getZoomScale());
        editor.putString("lastActivity", "frac");
        editor.apply();
        if (adBanner != null) {
            adBanner.onPause();
        }
    }

    /**
     * Serialises the whole list to JSON and writes it to the workspace's private file; JSON and IO
     * errors are logged and leave historySaved false.
     */
    public void saveHistory(MathItemList history, int workspace) {
        FileOutputStream out = null;
        historySaved = false;
        try {
            String s = history.saveJson();
            // Uses the same naming rule as loadHistory, so each workspace reads and writes the
            // same file.
            String name = workspace > 1 ? "history" + workspace : "history";
            out = openFileOutput(name, MODE_PRIVATE);
            out.write(s.getBytes("UTF-8"));
            out.flush();
            historySaved = true;
        }
        catch (JSONException x) {
            Log.e("FracActivity", x.getMessage(), x);
        }
        catch (IOException x) {
            Log.e("FracActivity", x.getMessage(), x);
        }
        finally {
            closeQuietly(out);
        }
    }

    /**
     * Accepts null because the stream stays null when opening it failed.
     */
    private void closeQuietly(Closeable res) {
        if (res != null) {
            try {
                res.close();
            } catch (IOException ex) {
                // ignore
            }
        }
    }

    @Override
    public void onDestroy() {
        if (adBanner != null) {
            // The banner is destroyed before the base class tears the activity down.
            adBanner.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public String getExpression() {
        return history.getText();
    }

    @Override
    public void onErrorClick(View view) {
        // A report stored in the clicked view's tag takes priority over the math view's current
        // error. The result goes into the shared Defaults.navigationHooks.error, and the dialog
        // opens only when that value is non-null.
        Object nav = view.getTag();
        if (nav instanceof ErrorReport) {
            Defaults.navigationHooks.error = (ErrorReport)nav;
        }
        else {
            Defaults.navigationHooks.error = mathView.getErrorInfo();
        }
        if (Defaults.navigationHooks.error != null) {
            showDialog(2);
        }
    }

    @Override
    public void onDrawerMoved(int w, int h) {
        // The drawer's width and height become the math view's bottom inset.
        mathView.setBottomInset(w, h);
    }

    @Override
    public void onReset() {
        mathPresenter.applyOption(true);
    }

    @Override
    public void onDeleteClick() {
        mathPresenter.deleteCurrent();
    }

    @Override
    public void onWorkspaceChanged(int ws) {
        // The order matters: the current list is saved under the old number before
        // restoreWorkspace overwrites the shared list, and the field is updated last. A workspace
        // of 0 or below is not saved.
        if (ws != workspace) {
            if (workspace > 0) {
                saveHistory(history, workspace);
            }
            restoreWorkspace(ws);
            workspace = ws;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item 0 of each submenu is the library entry; onPrepareOptionsMenu shows or hides it.
        boolean visible = super.onCreateOptionsMenu(menu);

        MenuItem m_load = menu.findItem(ViewIds.menuLoad);
        m_load.setVisible(true);

        SubMenu sm_load = m_load.getSubMenu();

        sm_load.add(StringIds.load_from_library_menu)
                .setOnMenuItemClickListener(LibraryMenuActions.createOpenListener(this, mathPresenter, "e"));

        MenuItem m_load_as_text = sm_load.add(StringIds.load_as_text_menu);
        m_load_as_text.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Asks for any openable plain-text document; the pick comes back to
                // onActivityResult under request code 123.
                Intent openFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                openFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                openFileIntent.setType("text/plain");

                try {
                    final String title = getString(StringIds.load_as_text_menu);
                    Intent chooser =  Intent.createChooser(openFileIntent, title);
                    startActivityForResult(chooser, 123);
                }
                catch (ActivityNotFoundException ex) {
                    new ToastMessage(FracActivity.this, "Not found", Toast.LENGTH_LONG).post();
                }
                // Returning true marks the click as handled, including when no app could open the
                // chooser.
                return true;
            }
        });

        MenuItem m_save = menu.findItem(ViewIds.menuSave);
        m_save.setVisible(true);
        SubMenu sm = m_save.getSubMenu();
        sm.add(StringIds.save_to_library_menu)
                .setOnMenuItemClickListener(LibraryMenuActions.createSaveListener(this, history, "e"));

        MenuItem m_save_as_text = sm.add(StringIds.save_as_text_menu);
        // Reuses the provider the item already has, or attaches a new one.
        shareTextProvider = (ShareActionProvider) m_save_as_text.getActionProvider();
        if (shareTextProvider == null) {
            shareTextProvider = new ShareActionProvider(this);
            m_save_as_text.setActionProvider(shareTextProvider);
        }
        // "Text" is the authority under which the history text attachment is registered.
        setupTextShare("Text", m_save_as_text);

        MenuItem m_share_as_image = sm.add(StringIds.save_as_image_menu);

        shareImageProvider = (ShareActionProvider) m_share_as_image.getActionProvider();
        if (shareImageProvider == null) {
            shareImageProvider = new ShareActionProvider(this);
            m_share_as_image.setActionProvider(shareImageProvider);
        }
        // "Screen" names both the share URI and the exporter registration, so the two must match.
        setupImageShare("Screen");
        return visible;
    }

    /**
     * The intent is built once, and the click listener puts the current history text into
     * EXTRA_TEXT on each click. Returning false leaves the click unconsumed, so the action
     * provider still handles it.
     */
    private void setupTextShare(String authority, MenuItem menuItem) {
        if (shareTextProvider != null) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_TITLE, getTitle() + ".txt");
            intent.putExtra(Intent.EXTRA_SUBJECT, getTitle() + ".txt");
            // Each share type gets its own history file, so their recently-used target lists stay
            // separate.
            shareTextProvider.setShareHistoryFileName("share_history_text.xml");
            shareTextProvider.setShareIntent(intent);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    String text = history.getText();
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    return false;
                }
            });
            ShareContentProvider.register(authority, new TextAttachment(this, history));
        }
    }

    /**
     * Unlike the text share, the image is passed as a content URI built from the authority.
     * BitmapExporter, wrapping mathView, is registered under that same authority.
     */
    private void setupImageShare(String authority) {
        if (shareImageProvider != null) {
            Intent shareScreenIntent = new Intent(Intent.ACTION_SEND);
            shareScreenIntent.setType("image/png");
            shareScreenIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareScreenIntent.putExtra(Intent.EXTRA_STREAM, ShareContentProvider.buildUri(authority));
            shareImageProvider.setShareHistoryFileName("share_history_screen.xml");
            shareImageProvider.setShareIntent(shareScreenIntent);
            ShareContentProvider.register(authority, new BitmapExporter(this, mathView));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Only RESULT_OK results are handled: 123 is the text-file pick from the load menu, and
        // 124 carries a "history" string extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == 123) {
                Uri returnUri = returnedIntent.getData();
                ParcelFileDescriptor parcelFileDescriptor = null;
                try {
                    // If the file is not found, the error is logged and the method returns without
                    // touching history.
                    parcelFileDescriptor = getContentResolver().openFileDescriptor(returnUri, "r");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e("MainActivity", "File not found.");
                    return;
                }
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                // FileReader decodes with the platform default charset, while the history files
                // are written as UTF-8.
                FileReader fr = new FileReader(fileDescriptor);

                // only the first block of the file is read
                char buf[] = new char[1024];
                try {
                    // A single read of up to 1024 chars, so a 3000-char file adds at most its
                    // first 1024 chars; an empty file adds nothing and saves nothing.
                    int len = fr.read(buf);
                    if (len > 0) {
                        String text = new String(buf, 0, len);
                        mathPresenter.insertText(text);
                        saveHistory(history, workspace);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The two closes are tried separately, so a failure closing the reader still
                    // lets the descriptor close.
                    try {
                        fr.close();
                    } catch (IOException e) {
                        // ignore
                    }
                    try {
                        parcelFileDescriptor.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
            else if (requestCode == 124) {
                String json = returnedIntent.getStringExtra("history");
                // Only a string starting with "{" goes to loadState. Everything else, null
                // included, goes to insertText.
                if (json == null || !json.startsWith("{")) {
                    mathPresenter.insertText(json);
                }
                else {
                    mathPresenter.loadState(json);
                }
                // Saved after either path, so the loaded content survives even if the activity is
                // not paused normally.
                saveHistory(history, workspace);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The library entries, item 0 of the load and save submenus, are visible only while
        // DeviceRegistration.isActive() is true; the text and image entries are left unchanged.
        MenuItem m_load = menu.findItem(ViewIds.menuLoad);
        if (m_load != null) {
            SubMenu sm_load = m_load.getSubMenu();
            if (DeviceRegistration.isActive()) {
                sm_load.getItem(0).setVisible(true);
            }
            else {
                sm_load.getItem(0).setVisible(false);
            }
        }
        MenuItem m_save = menu.findItem(ViewIds.menuSave);
        if (m_save != null) {
            SubMenu sm_save = m_save.getSubMenu();
            if (DeviceRegistration.isActive()) {
                sm_save.getItem(0).setVisible(true);
            }
            else {
                sm_save.getItem(0).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
