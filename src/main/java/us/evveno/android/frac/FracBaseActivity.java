/*
 * Abstract base for the fraction screens: it sends unlicensed launches to the main activity, wires
 * the math keyboard, delete button and navigation drawer, and keeps layout state across pauses.
 * The lifecycle drives that state: onStart loads registration state, onResume calls
 * applyPreferences to restore keyboard, workspace, drawer and switch views, and onPause calls
 * savePreferences to write them back. Menu, dialog and activity-result work is handed to the
 * shared hooks in Defaults, and the drawer toggle gets the first chance at options items. The
 * setup methods look views up by id, so they only work once a subclass has set its content view.
 */
package us.evveno.android.frac;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toolbar;

import us.evveno.android.KeyboardController;
import us.evveno.android.frac.base.KeyboardResourceIds;
import us.evveno.android.frac.base.MenuIds;
import us.evveno.android.frac.base.ViewIds;
import us.evveno.android.frac.drawer.DrawerAdapter;
import us.evveno.android.frac.drawer.DrawerItemClickListener;
import us.evveno.android.kbd.KeyboardView;
import us.evveno.android.util.AdConfig;
import us.evveno.android.util.DeviceRegistration;
import us.evveno.android.util.Defaults;
import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.Environment;
import us.evveno.android.util.ResetListener;
import us.evveno.android.view.DrawerListener;
import us.evveno.android.view.DrawerView;
import us.evveno.android.view.KeyboardSwitchView;
import us.evveno.android.view.WorkspaceChangeListener;
import us.evveno.android.view.WorkspaceSwitchView;

public abstract class FracBaseActivity extends Activity
        implements ResetListener, DrawerListener, WorkspaceChangeListener {
    /**
     * Null until setupKeyboard finds the keyboard view; applyPreferences and savePreferences check
     * for null before using it.
     */
    protected KeyboardController keyboardController;
    /**
     * Read from the "keepScreenOn" preference on every resume; savePreferences does not write it
     * back.
     */
    protected boolean keepScreenOn;
    protected DrawerView drawerView;
    protected DrawerLayout drawerLayout;
    protected ListView drawerList;
    /**
     * Set only by setupDrawer and null otherwise, which onOptionsItemSelected, onPostCreate and
     * onConfigurationChanged each check for.
     */
    protected ActionBarDrawerToggle drawerToggle;
    /**
     * Not assigned in this class; while it is null, onKeyUp leaves the menu key to the default
     * handling.
     */
    protected Toolbar toolbar;
    /**
     * Selected workspace number: forced to 1 when registration is inactive, otherwise restored
     * from the "workspace" preference with 1 as the default.
     */
    protected int workspace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish does not end this method, so the dictionary and keyboard ids below are still set
        // up for an unlicensed launch.
        if (!Environment.isLicensed) {
            Environment.startMainActivity(this);
            finish();
        }

        Environment.initDictionary(getResources());

        // These three keyboard layout ids, in this order, are what setupKeyboard passes to the
        // KeyboardController, which then selects index 0, the first of them.
        Environment.retryDelays = new int[]{
                KeyboardResourceIds.kbd_frac,
                KeyboardResourceIds.kbd_latin,
                KeyboardResourceIds.kbd_greek
        };
    }

    /**
     * MenuActionHandler puts this text into the feedback intent when the feedback item is chosen.
     */
    public abstract String getExpression();

    // Called when the keyboard drawer closes (keep = true) or opens; an open drawer hides the
    // system soft keyboard
    @Override
    public void setDrawerClosed(boolean keep) {
        keyboardController.setFunctionKeysHidden(this, keep);
        // The soft keyboard is hidden only when the screen has an input layout and the expression
        // field exists, because the window token comes from that field.
        if (findViewById(ViewIds.inputLayout) != null && !keep) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = findViewById(ViewIds.exprText);
            if (view != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void onWorkspaceChanged(int workspaceType, int prevWorkspaceType) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.options, menu);
        Defaults.menuHooks.onCreateMenu(menu, this);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // The no-ads and help items are hidden here before the shared hook runs, so anything that
        // hook sets on the same items applies last.
        boolean drawerIsOpen = drawerLayout != null && drawerLayout.isDrawerOpen(drawerList);
        if (drawerIsOpen) {
            menu.findItem(ViewIds.menuNoAds).setVisible(false);
            menu.findItem(ViewIds.menuHelp).setVisible(false);
        }
        Defaults.menuHooks.onPrepareMenu(menu, this);
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superResult = true;
        // The drawer toggle handles the item first; if it declines, home goes straight to the
        // framework and any other id goes to the shared hook, falling back to the framework when
        // the hook returns false. An item the toggle consumes yields true.
        if (drawerToggle == null || !drawerToggle.onOptionsItemSelected(item)) {
            int id = item.getItemId();
            if (id == android.R.id.home || !Defaults.menuHooks.handleMenuItem(this, id))
                superResult = super.onOptionsItemSelected(item);
        }
        return superResult;
    }

    /**
     * Called when the delete button is long-clicked
     */
    @Override
    public void onReset() {
    }

    /**
     * Called when the delete button is clicked
     */
    public void onDeleteClick() {
    }

    public void onDrawerStateChanged(int drawerState) {
    }

    /**
     * Builds the keyboard controller over the field's editable text and links the drawer and
     * keyboard switch views when they exist; without the keyboard view it does nothing and
     * keyboardController stays null.
     */
    protected void setupKeyboard(EditText exprText) {
        KeyboardView keyboardView = (KeyboardView) findViewById(ViewIds.kbd_math);
        if (keyboardView != null) {
            // Uses Environment.retryDelays, so onCreate must have filled it before this is called.
            keyboardController = new KeyboardController(keyboardView, exprText.getEditableText(), Environment.retryDelays);
            keyboardController.selectIndex(0);
            keyboardController.setupEditText(this, exprText);

            // Also kept in drawerView so onBackPressed can close it.
            DrawerView d = drawerView = (DrawerView) findViewById(ViewIds.drawerView);
            if (d != null) {
                d.setDrawerListener(this);
                keyboardController.setDrawer(d);
            }

            KeyboardSwitchView switchView = (KeyboardSwitchView) findViewById(ViewIds.keyboardSwitchView);
            if (switchView != null) {
                switchView.setKeyboardActionListener(keyboardController);
                keyboardController.setSwitchView(switchView);
            }
        }
    }

    /**
     * Short clicks reach onDeleteClick and long clicks reach onReset through the two listener
     * classes; a layout without the button is skipped.
     */
    protected void setupDeleteButton() {
        View bdelete = findViewById(ViewIds.buttonDelete);
        if (bdelete != null) {
            bdelete.setOnClickListener(new DeleteClickListener(this));
            bdelete.setOnLongClickListener(new DeleteLongClickListener(this));
        }
    }

    /**
     * onResume and onPause read and write through this method, so a subclass can redirect their
     * storage, while onStart always loads from the default preferences.
     */
    public SharedPreferences getPreferences() {
        return AppPreferences.defaultPrefs(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Defaults.defaultTracker.onAttach(this);
        // The expiry check runs when the update gate is supported and isFeatureP is false, or
        // whenever forceCheck is set.
        if ((Environment.updateGate.isSupported() && !DeviceRegistration.isFeatureP()) || AdConfig.forceCheck)
            Environment.updateGate.checkExpiry(this);
        // Load preferences
        SharedPreferences prefs = AppPreferences.defaultPrefs(this);
        // Loaded here, before onResume calls applyPreferences, whose visibility choices all branch
        // on DeviceRegistration.isActive().
        DeviceRegistration.loadState(prefs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once onPostResume has seen an active gate and set isUpgraded, the next resume finishes
        // this activity instead of restoring its state.
        if (Environment.isUpgraded) {
            finish();
        } else {
            SharedPreferences prefs = getPreferences();
            applyPreferences(prefs);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Any one active gate is enough to set the flag that onResume reads.
        if (Environment.updateGate.isActive() || Environment.expiryGate.isActive() || Environment.minVersionGate.isActive())
            Environment.isUpgraded = true;
    }

    // This is called from onResume
    protected void applyPreferences(SharedPreferences prefs) {
        // Apply keyboard preferences
        if (keyboardController != null) {
            keyboardController.restoreState(this, prefs);
        }

        // The keyboard state above and every value below come from the same preferences that
        // savePreferences wrote on the last pause.
        keepScreenOn = prefs.getBoolean("keepScreenOn", false);

        // Example: with registration inactive the workspace is 1 whatever is stored, and the
        // workspace switch is hidden; with it active, a missing "workspace" key also gives 1.
        if (DeviceRegistration.isActive()) {
            workspace = prefs.getInt("workspace", 1);
        } else {
            workspace = 1;
        }
        WorkspaceSwitchView wkView = (WorkspaceSwitchView) findViewById(ViewIds.workspaceSwitchView);
        if (wkView != null) {
            wkView.setSelected(workspace);

            if (DeviceRegistration.isActive()) {
                // The change listener is attached only in the active case, so a hidden switch
                // never reports workspace changes to this activity.
                wkView.setWorkspaceChangeListener(this);
                wkView.setVisibility(View.VISIBLE);
            } else
                wkView.setVisibility(View.GONE);
        }

        KeyboardSwitchView swView = (KeyboardSwitchView) findViewById(ViewIds.keyboardSwitchView);
        if (swView != null) {
            if (DeviceRegistration.isActive())
                swView.setVisibility(View.VISIBLE);
            else
                swView.setVisibility(View.GONE);
        }

        DrawerView d = (DrawerView) findViewById(ViewIds.drawerView);
        if (d != null) {
            Configuration c = getResources().getConfiguration();
            // The drawer view stays visible when registration is active or the screen is in
            // landscape; in portrait without registration it is hidden and open(true) is called on
            // it.
            if (DeviceRegistration.isActive() || c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                d.setVisibility(View.VISIBLE);
            } else {
                d.setVisibility(View.GONE);
                d.open(true);
            }
        }

        // Defaults to true, so the left drawer opens on resume until a drawer close or a drawer
        // item click clears the flag and onPause saves it.
        Environment.openLeftDrawer = prefs.getBoolean("openLeftDrawer", true);
        if (Environment.openLeftDrawer && drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onPause() {
        // Save preferences
        SharedPreferences prefs = getPreferences();
        // Saving on every pause pairs with applyPreferences on every resume, so each visit
        // restores what the last one left.
        savePreferences(prefs);
        super.onPause();
    }

    // This is called from onPause
    protected void savePreferences(SharedPreferences prefs) {
        // The keyboard controller adds its own keys to the same editor, and apply commits all of
        // them together in the background.
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("version", Environment.versionCode);
        ed.putInt("workspace", workspace);
        ed.putBoolean("openLeftDrawer", Environment.openLeftDrawer);

        if (keyboardController != null) {
            keyboardController.writeState(this, ed);
        }
        ed.apply();
    }

    /**
     * Precondition: the layout holds drawer_layout and left_drawer and the activity has an action
     * bar, since none of them is null-checked here.
     */
    protected void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(ViewIds.drawer_layout);
        drawerList = (ListView) findViewById(ViewIds.left_drawer);
        // set up the drawer's list view with items and click listener
        drawerList.setAdapter(new DrawerAdapter(this));
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this, drawerLayout));

        // setup drawer toggle
        drawerToggle = new DrawerToggleListener(this, this, drawerLayout, 0, 0);
        drawerLayout.setDrawerListener(drawerToggle);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // set up the toggle icon state for the drawer
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back closes the keyboard drawer first when it is visible and open; a missing, closed or
        // hidden drawer gives the default back handling.
        if (drawerView == null || drawerView.isClosed() || drawerView.getVisibility() != View.VISIBLE)
            super.onBackPressed();
        else
            drawerView.close();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retval;
        // The hardware menu key toggles the toolbar overflow, closing an open left drawer first,
        // and is consumed; other keys, or any key while toolbar is null, go to the default.
        if (keyCode == KeyEvent.KEYCODE_MENU && toolbar != null) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(Gravity.START);
            }
            if (!toolbar.isOverflowMenuShowing()) {
                toolbar.showOverflowMenu();
            } else {
                toolbar.hideOverflowMenu();
            }
            retval = true;
        } else
            retval = super.onKeyUp(keyCode, event);
        return retval;
    }

    public void onErrorClick(View v) {
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The shared navigation hook builds the dialog first; a null result falls back to the
        // framework.
        Dialog r = Defaults.navigationHooks.createDialog(this, id);
        if (r == null)
            r = super.onCreateDialog(id);
        return r;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The framework prepares the dialog before the hook, so the hook's changes are the ones
        // that remain.
        Defaults.navigationHooks.prepareDialog(id, dialog, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Defaults.navigationHooks.onActivityResult(requestCode, resultCode, data);
    }

    protected void onStop() {
        // Detaches the tracker before the superclass stop, pairing with the attach in onStart.
        Defaults.defaultTracker.onDetach(this);
        super.onStop();
    }
}
